/*
 * Records the server address and a representative code, then fills the local database from the
 * server's tables. onCreate loads the saved mxcfgcfi row into the two input fields and wires every
 * button to a background task. OK runs atVerificaConfig, which saves the fields and then either
 * starts a full atDownload or returns RESULT_OK. The download buttons run atDownload with or
 * without images, the version buttons run atAtualizaSistema and then atAtualizaApk, and a long
 * press on the logo runs atTesteComunicacao. Server reads go through the shared
 * mxGarcomMenu.service as JDBC ResultSets, and local writes go through mxGarcomMenu.csmobile as
 * SQL strings. Handlers set service.cNIP and cDB before starting a task, because every server
 * query in the tasks uses them.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Activity whose buttons start AsyncTasks. Each task shows a progress dialog in onPreExecute,
 * talks to the server in doInBackground, and then either closes this screen or alerts an error in
 * onPostExecute.
 */
public class mxConfig extends Activity {

	EditText edNIP;
	EditText edCLI;
	EditText input;
	TextView lbVersao;
	TextView btVersao;
	TextView btOk;
    AlertDialog mydialog;
	TextView btCancel;
	TextView btDownload;
	TextView btDownloadPrc;
	TextView lbDados;
	TextView lbGeral;
	TextView lbTitulo;
    AlertDialog.Builder alert;
    /**
     * Kept as a field so the cancel button built in atTesteComunicacao.onPreExecute can call
     * cancel on the test that is running.
     */
    atTesteComunicacao oTeste;
    /**
     * Filled once in onCreate from the Wi-Fi connection info and left empty until then.
     */
    String cMAC = "";
    int nQtd = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        }
        setContentView(R.layout.frm_config);
        cMAC = GetMAC();
        lbVersao = (TextView)findViewById(R.id.configVersao);
        lbGeral = (TextView)findViewById(R.id.configGeral);
        lbDados = (TextView)findViewById(R.id.configDados);
		lbTitulo = (TextView)findViewById(R.id.configTitulo);
		btOk = (TextView)findViewById(R.id.btConfig_OK);
		btCancel = (TextView)findViewById(R.id.configCancelar);
		btDownload = (TextView)findViewById(R.id.btConfig_Download);
		btDownloadPrc = (TextView)findViewById(R.id.btConfig_Precos);
		btVersao = (TextView)findViewById(R.id.btConfig_Sistema);
		edNIP = (EditText)findViewById(R.id.edConfigNIP);
        edCLI = (EditText)findViewById(R.id.edConfigCLI);
        TextView lbNIP = (TextView)findViewById(R.id.configLabelIP);
        TextView lbREP = (TextView)findViewById(R.id.configLabelREP);

        edNIP.setInputType(InputType.TYPE_CLASS_PHONE);
        edCLI.setInputType(InputType.TYPE_CLASS_NUMBER);
        mxGarcomMenu.ConfigLabel(getApplicationContext(), btOk, btOk.getText().toString());
        mxGarcomMenu.ConfigLabel(getApplicationContext(), btDownload, btDownload.getText().toString());
        mxGarcomMenu.ConfigLabel(getApplicationContext(), btDownloadPrc, btDownloadPrc.getText().toString());
        mxGarcomMenu.ConfigLabel(getApplicationContext(), btVersao, btVersao.getText().toString());

        btCancel.setTypeface(mxGarcomMenu.fontBotoes);
        btVersao.setTypeface(mxGarcomMenu.fontBotoes);
        btDownload.setTypeface(mxGarcomMenu.fontBotoes);
        btDownloadPrc.setTypeface(mxGarcomMenu.fontBotoes);
        btOk.setTypeface(mxGarcomMenu.fontBotoes);
        lbTitulo.setTypeface(mxGarcomMenu.fontBotoes);

        lbTitulo.setTextSize(16);
        btVersao.setTextSize(16);
        btDownload.setTextSize(16);
        btDownloadPrc.setTextSize(16);
        btOk.setTextSize(16);
        btCancel.setTextSize(16);
        lbNIP.setTypeface(mxGarcomMenu.fontBotoes);
        lbREP.setTypeface(mxGarcomMenu.fontBotoes);

        // Only the local config table is read here, and if it has no rows both fields keep their
        // layout defaults.
        Cursor dsAux = mxGarcomMenu.csmobile.executeQuery("select cfinipcfg, cficlicfg, cfitipcfg, cfirepcfg, cfibarcfg from mxcfgcfi");
        if(dsAux.getCount() > 0){
            edNIP.setText(mxGarcomMenu.csmobile.mxGetString(dsAux, "cfinipcfg"));

            // cfitipcfg decides which stored code edCLI shows: "M" shows cficlicfg, "G" shows
            // cfirepcfg, and any other value hides the field. atVerificaConfig always saves "G",
            // so after an OK the field shows cfirepcfg.
            if(mxGarcomMenu.csmobile.mxGetString(dsAux, "cfitipcfg").equals("M")){
                edCLI.setVisibility(View.VISIBLE);
                edCLI.setText(mxGarcomMenu.csmobile.mxGetString(dsAux, "cficlicfg"));
            } else if(mxGarcomMenu.csmobile.mxGetString(dsAux, "cfitipcfg").equals("G")){
                edCLI.setVisibility(View.VISIBLE);
                edCLI.setText(mxGarcomMenu.csmobile.mxGetString(dsAux, "cfirepcfg"));
            } else {
                edCLI.setVisibility(View.INVISIBLE);
            }
        }
        // The cursor is closed whether or not a row was found.
        dsAux.close();

        // The version label and the version button do the same thing: each press starts a new
        // atAtualizaSistema.
        lbVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atAtualizaSistema oExecuta = new atAtualizaSistema();
                oExecuta.execute();
            }
        });
        btVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                atAtualizaSistema oExecuta = new atAtualizaSistema();
                oExecuta.execute();
            }
        });

        ImageView tituloLogo = (ImageView)findViewById(R.id.tituloLogo);
        // A long press on the logo starts the repeated query test. The task is stored in oTeste so
        // its own cancel button can reach it.
        tituloLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                oTeste = new atTesteComunicacao();
                oTeste.execute();
                // Returning false leaves the long press unconsumed, so normal click handling on
                // the logo can still run.
                return false;
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks a black theme on API 10 and later and a light theme below that, before the
				// save goes ahead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
					mxConfig.this.setTheme(android.R.style.Theme_Black_NoTitleBar);
				} else {
					mxConfig.this.setTheme(android.R.style.Theme_Light_NoTitleBar);
				}
                mxGarcomMenu.SetActive();
                // A blank IP only shows an alert. Otherwise cNIP and the database name are set on
                // the shared service before Verifica, so atVerificaConfig queries the server that
                // was typed in.
                if(edNIP.getText().toString().trim().equals("")){
                    mxGarcomMenu.alert(mxConfig.this, "Informe o número IP do servidor.");
                } else {
    				mxGarcomMenu.service.cNIP = edNIP.getText().toString();
    				mxGarcomMenu.service.cDB = "cs_cardapio";

                    Verifica();
                }
			}
		});
		// lbDados and btDownloadPrc both run atDownload with lImg false, so tables are refreshed
		// but no image is fetched. Unlike OK, these do not check for a blank IP.
		lbDados.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                mxGarcomMenu.SetActive();
				mxGarcomMenu.service.cNIP = edNIP.getText().toString();
				mxGarcomMenu.service.cDB = "cs_cardapio";
				atDownload oDownload = new atDownload();
				oDownload.lImg = false;
				oDownload.execute();
			}
		});
		btDownloadPrc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mxGarcomMenu.SetActive();
				mxGarcomMenu.service.cNIP = edNIP.getText().toString();
				mxGarcomMenu.service.cDB = "cs_cardapio";
				atDownload oDownload = new atDownload();
				oDownload.lImg = false;
				oDownload.execute();
			}
		});
		// lbGeral and btDownload run the same download with lImg true, which adds the image fetch
		// for products, groups and sub-groups.
		lbGeral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                mxGarcomMenu.SetActive();
				mxGarcomMenu.service.cNIP = edNIP.getText().toString();
				mxGarcomMenu.service.cDB = "cs_cardapio";
				atDownload oDownload = new atDownload();
				oDownload.lImg = true;
				oDownload.execute();
			}
		});
		btDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mxGarcomMenu.SetActive();
				mxGarcomMenu.service.cNIP = edNIP.getText().toString();
				mxGarcomMenu.service.cDB = "cs_cardapio";
				atDownload oDownload = new atDownload();
				oDownload.lImg = true;
				oDownload.execute();
			}
		});

	}

    /**
     * Copies one value from the server's mxcfgcfi, looked up by the name in cficmpcfg, into the
     * local column cCampoAndroid. A null result set, no row, or a blank value all fall back to
     * cDefault. How the value is written depends on the target column: cfiulccfg keeps one
     * character, the listed text columns are quoted, and everything else is written unquoted as a
     * number or null.
     */
    private void AtualizaCfg(String cCampoSistema, String cCampoAndroid, String cDefault){
		String cSql = "";
		String cValAux = "";
    	ResultSet dsCFG = mxGarcomMenu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg in ('" + cCampoSistema + "')");
        // A null dsCFG counts the same as a missing row, so a failed query quietly stores the
        // default instead of raising an error.
        if((dsCFG!= null) && (!mxGarcomMenu.service.jdbcIsEmpty(dsCFG)) && (!mxGarcomMenu.service.jdbcGetString(dsCFG, "cfivalcfg").trim().equals(""))){
            cValAux = mxGarcomMenu.service.jdbcGetString(dsCFG, "cfivalcfg").trim();
        }

        if(cValAux.trim().equals("")){
        	cValAux = cDefault;
        }
		if(cCampoAndroid.equals("cfiulccfg")){
			// Keeps only the second character of the value. Example: "N" is padded to " N", and
			// substring(1,2) gives "N". "SN" gives "N" directly. Every call in this class passes a
			// one-letter default here, so the value is never shorter than one character.
			if(cValAux.length() == 1){
				cValAux = " " + cValAux;
			}
			cSql = "update mxcfgcfi set " + cCampoAndroid + " = '" + cValAux.substring(1, 2) + "'";
		} else if((cCampoAndroid.equals("cfihracfg") || (cCampoAndroid.equals("cfirpecfg"))
				|| (cCampoAndroid.equals("cfisencfg")) || (cCampoAndroid.equals("cfimticfg"))
				|| (cCampoAndroid.equals("cfiswicfg")) || (cCampoAndroid.equals("cfitfscfg"))
				|| (cCampoAndroid.equals("cfimarcfg")) || (cCampoAndroid.equals("cfismccfg")))){
			// text columns are written quoted
			cSql = "update mxcfgcfi set " + cCampoAndroid + " = '" + cValAux + "'";
		} else {
			// Unquoted columns turn an empty value into SQL null. Example: cfivr1cfg with no
			// server value and default "" becomes "update mxcfgcfi set cfivr1cfg = null".
			// cfitxscfg with no value becomes "= 0".
			cSql = "update mxcfgcfi set " + cCampoAndroid + " = " + (cValAux.equals("") ? "null" : cValAux);
		}
        // The update has no WHERE clause, so it sets the column on every local config row.
        // atVerificaConfig keeps that table at a single row.
        mxGarcomMenu.csmobile.executeSQL(cSql);
    }

    /**
     * Fetches the images named in a local table that atDownload has just filled. cArq builds both
     * the column and the table name, for example "lis" gives "select cfiimglis from mxliscfi".
     * Files that already exist are never fetched again, so a changed image with the same name
     * needs its local file removed first.
     */
    private void DownLoadImg(String cArq){

        Cursor cursorAux = mxGarcomMenu.csmobile.executeQuery("select cfiimg" + cArq +
                " from mx" + cArq + "cfi");
        while (!mxGarcomMenu.csmobile.mxEof(cursorAux)) {

            // Rows with an empty image name are skipped. Single quotes are removed before the name
            // is used as a file name.
            if (!mxGarcomMenu.csmobile.mxGetString(cursorAux, "cfiimg" + cArq).equals("")) {
                String cIMGLIS = mxGarcomMenu.csmobile.mxGetString(cursorAux, "cfiimg" + cArq).replace("'","");

                File imgAux = new File("/data/data/obtevan_garcom.main/databases/" + cIMGLIS);

                if (!imgAux.exists()) {
                    getImageBitmap("http://" + mxGarcomMenu.service.cNIP + ":8088/imagens/" + cIMGLIS, "/data/data/obtevan_garcom.main/databases/" + cIMGLIS);
                }
            }
            // The cursor is advanced on every row, skipped or not, so the loop ends when mxEof
            // reports the end.
            cursorAux.moveToNext();
        }

   }

    public static Bitmap getImageBitmap(String url, String cDestino) {
        boolean lWWW = (url.contains("www.") ? true : false);
        SmbFile arquivo1 = null;
        URLConnection conn = null;
        String cArquivo1 = "";

        // addresses without "www." are read from the server's SMB share
        if (!lWWW){
            cArquivo1 = "smb://" + mxGarcomMenu.service.cNIP + url.substring(url.indexOf(":8088")).replace(":8088", "");
        }
        Bitmap  bm = null;
        try {
            if(lWWW){
                URL aURL = new URL(url);
                conn = aURL.openConnection();
                conn.connect();
            }else {
                NtlmPasswordAuthentication auth =
                        new NtlmPasswordAuthentication(null, "postgres", "<SMB_PASSWORD>");
                arquivo1 = new SmbFile(cArquivo1, auth);
            }

            // HTTP is assumed to have the file. For SMB a missing file is checked first, and in
            // that case nothing is written and no error is raised.
            boolean lArq = (lWWW ? true : arquivo1.exists());

            if(lArq) {
                InputStream is;
                BufferedInputStream bis;

                if (lWWW) {
                    is = conn.getInputStream();
                    bis = new BufferedInputStream(is);
                } else {
                    final InputStream in = arquivo1.getInputStream();
                    bis = new BufferedInputStream(in);
                }
                try {
                    // With a blank cDestino the source is opened and closed without being read.
                    if(!cDestino.trim().equals("")){
                        try (FileOutputStream out = new FileOutputStream(cDestino)) {
                            byte[] buffer = new byte[1024];
                            int len1 = 0;

                            // Copies in 1024-byte blocks until read returns 0 or -1 at end of
                            // stream.
                            while ((len1 = bis.read(buffer)) > 0) {
                                out.write(buffer, 0, len1);
                            }
                            out.flush();
                        } catch (IOException e) {
                            // a copy cut short is not kept
                            new File(cDestino).delete();
                            // The exception is rethrown after the partial file is deleted. The
                            // finally block still closes the input, and the outer catch only
                            // prints the error.
                            throw e;
                        }
                    }
                } finally {
                    bis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;

    }

    /**
     * Writes the server row the cursor is on into local mxlqvcfi. The loop that advances with
     * jdbcSkip belongs to the caller. Only the product code is quoted, and every other value is
     * inserted as a number after its decimal comma becomes a dot, so "1,5" is written as 1.5.
     */
    public static void CarregaLQV(ResultSet dsLQV){
        String cSql = "insert into mxlqvcfi (cfidialqv,cfiprolqv,cfiqa1lqv,cfiqa2lqv,cfiqa3lqv,cfiqj1lqv,cfiqj2lqv,cfiqj3lqv,cfima1lqv,cfima2lqv,cfima3lqv,cfimj1lqv,cfimj2lqv,cfimj3lqv) values (<dia>,'<pro>',<qa1>,<qa2>,<qa3>,<qj1>,<qj2>,<qj3>,<ma1>,<ma2>,<ma3>,<mj1>,<mj2>,<mj3>)";

        cSql = cSql.replace("<dia>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfidialqv").replace(",","."));
        cSql = cSql.replace("<pro>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiprolqv"));

        cSql = cSql.replace("<qa1>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqa1lqv").replace(",", "."));
        cSql = cSql.replace("<qa2>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqa2lqv").replace(",", "."));
        cSql = cSql.replace("<qa3>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqa3lqv").replace(",", "."));

        cSql = cSql.replace("<qj1>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqj1lqv").replace(",", "."));
        cSql = cSql.replace("<qj2>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqj2lqv").replace(",", "."));
        cSql = cSql.replace("<qj3>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfiqj3lqv").replace(",", "."));

        cSql = cSql.replace("<ma1>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfima1lqv").replace(",", "."));
        cSql = cSql.replace("<ma2>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfima2lqv").replace(",", "."));
        cSql = cSql.replace("<ma3>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfima3lqv").replace(",", "."));

        cSql = cSql.replace("<mj1>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfimj1lqv").replace(",", "."));
        cSql = cSql.replace("<mj2>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfimj2lqv").replace(",", "."));
        cSql = cSql.replace("<mj3>", mxGarcomMenu.service.jdbcGetString(dsLQV, "cfimj3lqv").replace(",", "."));

        mxGarcomMenu.csmobile.executeSQL(cSql);
    }

    /**
     * Builds one local MXLISCFI insert from the current server row, placing values into the
     * template by string replacement. Text fields drop single quotes entirely, for example
     * "d'agua" becomes "dagua", instead of doubling them as the other inserts do.
     */
    private void InsertLIS(ResultSet dsAux){
        String cSQL = "INSERT INTO MXLISCFI (CFICODLIS,CFIDESLIS,CFIEMBLIS,CFIPRCLIS,CFIIMGLIS,CFICT1LIS,CFICT2LIS,CFIESPLIS,CFItpvlis,CFIGPFLIS,CFITEALIS,CFIqallis,CFIqfvlis,CFIDOBLIS,CFIEMALIS,CFIPVMLIS,CFIpevlis,cficablis,cfiodllis,cfipfrlis,cfictxlis,cfivpalis) " +
                "VALUES ('<COD>','<DES>','<EMB>',<PRC>,'<IMG>',<CT1>,<CT2>,'<ESP>','<ROD>',<GPF>,<TEA>,<MKP>,<AUD>,'<DOB>','<EMA>','<PVM>','<TIP>','<CAB>',<ODL>,'<PFR>','<CTX>','<VPA>')";
        // A blank or non-numeric price throws NumberFormatException here. atDownload catches it
        // and reports a transmission failure.
        double nPRC = Double.valueOf(mxGarcomMenu.service.jdbcGetString(dsAux, "cfiprclis").replace(",","."));
        // Keeps only the last segment of a "|"-separated image list. "a|b|c.jpg" becomes
        // "a#b#c.jpg" and then "c.jpg". An empty value splits to one empty element and stays "".
        String cIMGLIS = mxGarcomMenu.service.jdbcGetString(dsAux, "cfiimglis").replace("'","").replace("|","#");
        cIMGLIS = cIMGLIS.split("#")[cIMGLIS.split("#").length-1];
        cSQL = cSQL.replace("<COD>", mxGarcomMenu.service.jdbcGetString(dsAux, "cficodlis").replace("'",""));
        cSQL = cSQL.replace("<DES>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfideslis").replace("'",""));
        cSQL = cSQL.replace("<EMB>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiemblis").replace("'",""));
        cSQL = cSQL.replace("<CAB>", mxGarcomMenu.service.jdbcGetString(dsAux, "cficablis").replace("'",""));
        // The price is formatted with three decimals using the device locale, and any comma is
        // then changed to a dot. 12.5 gives "12,500" or "12.500", and both end as 12.500.
        cSQL = cSQL.replace("<PRC>", String.format("%.3f",nPRC).replace(",","."));
        cSQL = cSQL.replace("<IMG>", cIMGLIS);
        // Column mapping is shifted: server cfideplis is stored in local CFICT1LIS, and server
        // cfict1lis is stored in CFICT2LIS.
        cSQL = cSQL.replace("<CT1>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfideplis"));
        cSQL = cSQL.replace("<CT2>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfict1lis"));
        cSQL = cSQL.replace("<ESP>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiesplis").replace("'",""));
        cSQL = cSQL.replace("<ROD>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfitpvlis").replace("'",""));
        // Keeps only the integer part. "3,00" becomes "3.00", then "3#00", and the first split
        // element is "3".
        cSQL = cSQL.replace("<GPF>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfigpflis").replace(",", ".").replace(".", "#").split("#")[0]);
        cSQL = cSQL.replace("<TEA>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfitealis").replace(",", "."));
        cSQL = cSQL.replace("<MKP>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiqallis").replace(",", "."));
        cSQL = cSQL.replace("<AUD>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiqfvlis").replace(",", "."));
        cSQL = cSQL.replace("<DOB>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfidoblis"));
        cSQL = cSQL.replace("<EMA>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiemalis"));
        cSQL = cSQL.replace("<PVM>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfipvmlis").replace("'",""));
        cSQL = cSQL.replace("<TIP>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfipevlis").replace("'",""));
        cSQL = cSQL.replace("<ODL>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfiodllis").replace(",", "."));
        cSQL = cSQL.replace("<PFR>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfipfrlis").replace("'",""));
        cSQL = cSQL.replace("<CTX>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfictxlis").replace("'",""));
        cSQL = cSQL.replace("<VPA>", mxGarcomMenu.service.jdbcGetString(dsAux, "cfivpalis"));
        mxGarcomMenu.csmobile.executeSQL(cSQL);
    }

    /**
     * Returns whatever the platform reports as the Wi-Fi MAC address of the current connection.
     */
    private String GetMAC(){
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String address = info.getMacAddress();
        return address;
    }

    private void Verifica(){
        atVerificaConfig oVerifica = new atVerificaConfig();
        oVerifica.execute();
    }

    /**
     * Run by OK. It checks the server's system version, saves the IP and representative code
     * locally, and decides whether a first full download is needed.
     */
    private class atVerificaConfig extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private ResultSet soAux;
        private ResultSet soVersao;

        @Override
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxConfig.this, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String cSql_Aux = "select cficodrpa from mxrpacfi where cficodrpa = " + edCLI.getText().toString().trim();
            soAux = mxGarcomMenu.service.jdbcExecQuery(cSql_Aux);
            // The 'ALF' version rows, ordered by number and release, are passed to
            // mxGarcomMenu.VersaoAlfred on the UI thread. A false result stops here, before
            // anything is saved.
            soVersao = mxGarcomMenu.service.jdbcExecQuery("select * from mxvercfi where cfisisver = 'ALF' order by cfinumver, cfirlsver");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            if (!mxGarcomMenu.VersaoAlfred(soVersao, mxConfig.this)) {
                return;
            }

            String cSql;
            Cursor dsCFG2 = mxGarcomMenu.csmobile.executeQuery("select * from mxcfgcfi");
            // Keeps the local config table at one row: the row is updated if one exists and
            // inserted otherwise. The type is always saved as "G".
            if (dsCFG2.getCount() > 0) {
                cSql = "update mxcfgcfi set cfinipcfg = '<NIP>', cfirepcfg = <REP>, cfitipcfg = '<TIP>'";
            } else {
                cSql = "insert into mxcfgcfi (cfinipcfg, cfirepcfg, cfitipcfg) values ('<NIP>',<REP>,'<TIP>')";
            }

            cSql = cSql.replace("<NIP>", edNIP.getText().toString()).replace("<TIP>", "G");
            // A blank representative code is stored as SQL null, otherwise the typed text is
            // written unquoted.
            cSql = cSql.replace("<REP>", edCLI.getText().toString().trim().equals("") ? "null" : edCLI.getText().toString());
            mxGarcomMenu.csmobile.executeSQL(cSql);

            Cursor dsAux = mxGarcomMenu.csmobile.executeQuery("select * from mxliscfi limit 1");
            // An empty local product table means no download has run yet, so a full download with
            // images starts. That path ends through atDownload.onPostExecute and does not set a
            // result here. Otherwise the activity returns RESULT_OK with an empty "retorno" extra.
            if (dsAux.getCount() <= 0) {
                atDownload oDownload = new atDownload();
                oDownload.lImg = true;
                oDownload.execute();
            } else {
                Intent retorno = new Intent();
                retorno.putExtra("retorno", "");
                setResult(RESULT_OK, retorno);
                finish();
            }

        }
    }

    /**
     * Repeats a 20-row server query up to 10000 times and reports the count in the progress
     * dialog. It stops at the first null result or when cancelled, then alerts either the error or
     * "OK".
     */
    private class atTesteComunicacao extends AsyncTask<Void, Integer, Void> {
        String cMsg = "";
        String cErr = "";
        private ProgressDialog progressDialog;
        int nQtdTeste = 0;
        String cIpAux = "";

        @Override
        protected void onPreExecute() {
            // The IP is copied on the UI thread in onPreExecute, so doInBackground never reads the
            // view.
            cIpAux = edNIP.getText().toString();

            progressDialog = mxGarcomMenu.ShowProgress(mxConfig.this, false);
            // This local button hides the activity's btCancel field. It is added to the progress
            // dialog so the test can be stopped.
            Button btCancel = new Button(mxConfig.this);
            btCancel.setText("Cancelar teste");
            mxGarcomMenu.ConfigLabelNew(mxConfig.this, btCancel, "Cancelar teste", true);
            btCancel.setBackgroundResource(R.drawable.mx_button);
            btCancel.setTextSize(12);
            Typeface oFontAux = Typeface.createFromAsset(getAssets(), "segoerg.ttf");
            btCancel.setTypeface(oFontAux);

            LinearLayout pnBT = new LinearLayout(mxConfig.this);
            pnBT.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            pnBT.setPadding(0, 0, 0, 15);
            pnBT.addView(btCancel);
            progressDialog.addContentView(pnBT, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting cErr ends the loop at its next check even if the interrupt does not
                    // stop a query in progress. After cancel(true), AsyncTask calls onCancelled
                    // instead of onPostExecute, so no result alert follows.
                    cErr = "cancel";
                    atTesteComunicacao.this.progressDialog.dismiss();
                    oTeste.cancel(true);
                }
            });

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            SpannableString ss2 = new SpannableString(cMsg);

            // At density 1 the text is shown 1.5 times larger, and at density 1.5 at normal size.
            // Other densities get no size span, and every density gets the marrom3 colour.
            if (getResources().getDisplayMetrics().density == 1) {
                ss2.setSpan(new RelativeSizeSpan(1.5f), 0, ss2.length(), 0);
            }

            if (getResources().getDisplayMetrics().density == 1.5) {
                ss2.setSpan(new RelativeSizeSpan(1.0f), 0, ss2.length(), 0);
            }

            ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.marrom3)), 0, ss2.length(), 0);
            // The custom progress view gets the plain text when the dialog has one, and the dialog
            // message gets the styled version.
            TextView progressSpinner = (TextView) progressDialog.findViewById(R.id.progressView);
            if (progressSpinner != null) {
                progressSpinner.setText(cMsg);
            }
            progressDialog.setMessage(ss2);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // When cNIP holds exactly this literal, it is replaced with the IP typed in the form.
            // Any other value is left as it is.
            if (mxGarcomMenu.service.cNIP.equals("10.0.2.2")) {
                mxGarcomMenu.service.cNIP = cIpAux;
            }

            for (nQtdTeste = 1; nQtdTeste <= 10000; nQtdTeste++) {
                cMsg = "Efetuando teste de comunicação [" + String.valueOf(nQtdTeste) + "]";
                publishProgress(nQtdTeste);

                ResultSet rs = mxGarcomMenu.service.jdbcExecQuery("select * from mxliscfi limit 20");
                // jdbcExecQuery returning null is treated as a lost connection. Any error, or a
                // cancel, breaks the loop on the same pass.
                if(rs == null){
                    cErr = "Falha na conexão com o servidor.";
                }

                if((isCancelled()) || (! cErr.trim().equals(""))){
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            if (! cErr.equals("")) {
                mxGarcomMenu.alert(mxConfig.this, cErr);
            } else {
                mxGarcomMenu.alert(mxConfig.this, "OK");
            }
        }
    }

    /**
     * Clears the local video folder, lists "/videos" on the configured server by anonymous FTP,
     * and copies each listed file into that folder. The address comes from the cfinipcfg value of
     * mxGarcomMenu.dsCFG, not from edNIP.
     */
    private class atDownloadVideos extends AsyncTask<Void, Void, Void>{
        private ProgressDialog progressDialog;
        String cErro = "";

        @Override
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxConfig.this, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            File fAux;
            String cUrl = "/mnt/sdcard/cardapio_videos/";
            File f = new File(cUrl);
            File[] listFiles = f.listFiles();
            // listFiles returns null when the folder is missing, and in that case nothing is
            // deleted.
            if(listFiles != null){
                for (int i = 0; i < listFiles.length; i++) {
                    fAux = listFiles[i];
                    fAux.delete();
                }
            }
            cUrl = "http://" + mxGarcomMenu.service.cNIP + ":8088/imagens/videos/";

            FTPFile[] ftpFiles = new FTPFile[0];
            FTPClient mFtp = new FTPClient();
            try {

                String cNIP = mxGarcomMenu.csmobile.mxGetString(mxGarcomMenu.dsCFG, "cfinipcfg");
                mFtp.connect(cNIP, FTP.DEFAULT_PORT);
                if (mFtp.isConnected()) {
                    int reply = mFtp.getReplyCode();
                    // If the server's greeting is not a positive reply, no listing is made,
                    // ftpFiles stays empty, and the task finishes without an error message.
                    if (FTPReply.isPositiveCompletion(reply)) {
                        mFtp.login("anonymous","anonymous");
                        mFtp.setFileType(FTP.BINARY_FILE_TYPE);
                        mFtp.enterLocalPassiveMode();
                        ftpFiles = mFtp.listFiles("/videos");
                    }
                } else {
                    cErro = "Não foi possível conectar no servidor ftp";
                    return null;
                }

                mFtp.disconnect();
            } catch (IOException e) {
                // An IOException records its message, but the copy loop below still runs with
                // whatever listing was obtained, which is none if the failure came first.
                cErro = e.getMessage();
                try {
                    mFtp.disconnect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            new File("/mnt/sdcard/cardapio_videos").mkdir();
            for(int i = 0; i <= ftpFiles.length-1; i++){
                getImageBitmap(cUrl + ftpFiles[i].getName(), "/mnt/sdcard/cardapio_videos/" + ftpFiles[i].getName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Only a recorded error keeps the screen open, and success closes the activity.
            if(!cErro.trim().equals("")){
                mxGarcomMenu.alert(mxConfig.this, cErro);
            } else {
                finish();
            }
        }

    }

    /**
     * Hands the downloaded garcom.apk to the system package installer and then closes oForm. oForm
     * must be set before execute, because both steps call it.
     */
    class atAtualizaApk extends AsyncTask<String, String, String> {

        public Activity oForm;
        String cPath = Environment.getExternalStorageDirectory().getPath() + "/Download";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // Makes the APK readable by other apps so the installer can open the file. A
                // failure is printed and the install intent is still sent.
                Runtime.getRuntime().exec("chmod 666 " + cPath +"/garcom.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(cPath + "/garcom.apk")), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                oForm.startActivity(intent);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            oForm.finish();
        }
    }

    /**
     * Downloads a new garcom.apk into the external Download folder and, if the file arrived,
     * starts atAtualizaApk to install it.
     */
    private class atAtualizaSistema extends AsyncTask<Void, Void, Void> {
        String cNIP = "";
        String cVersao = "";
        private ProgressDialog progressDialog;
        mxWebService service = new mxWebService();
        String cPath = Environment.getExternalStorageDirectory().getPath() + "/Download";

        @Override
        protected void onPreExecute() {
            progressDialog = mxGarcomMenu.ShowProgress(mxConfig.this, false);
            // This copy of the IP is not used for the download below. That uses whatever
            // mxGarcomMenu.service.cNIP already holds, which these buttons do not set.
            cNIP = edNIP.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ResultSet dsVersao = mxGarcomMenu.service.jdbcExecQuery("select versao from versao_cardapio");
            // The version string has its dots removed, so "1.2.3" becomes "123".
            cVersao = service.jdbcGetString(dsVersao, "versao").replace(".", "");

            // The old APK is deleted first, so the exists check in onPostExecute only sees a file
            // written by this run.
            new File(cPath + "/garcom.apk").delete();
            getImageBitmap("http://" + mxGarcomMenu.service.cNIP + ":8088/imagens/sistema/garcom.apk", cPath + "/garcom.apk");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            File fApk = new File(cPath + "/garcom.apk");
            // If the copy failed, no file exists, the dialog simply closes, and the screen stays
            // open.
            if (fApk.exists()) {
                atAtualizaApk oExecute = new atAtualizaApk();
                oExecute.oForm = mxConfig.this;
                oExecute.execute();
            }

        }

    }

	/**
	 * Replaces most local catalogue tables with the server's rows and optionally fetches their
	 * images. Set lImg before execute. On success onPostExecute closes the activity, and on
	 * failure it alerts cErro.
	 */
	public class atDownload extends AsyncTask<Void, Integer, Void>{
		public boolean lImg = false;
		private ProgressDialog progressDialog;
		private String cMsg, cErro;

		@Override
		protected void onPreExecute() {
			progressDialog = mxGarcomMenu.ShowProgress(mxConfig.this, false);
			// cErro is reset on every run, so onPostExecute only sees errors from this download.
			cErro = "";
		}

		@Override
		protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if(cErro.trim().equals("")){
            	finish();
            } else {
                mxGarcomMenu.alert(mxConfig.this, cErro);
            }
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Same styling as atTesteComunicacao.onProgressUpdate: the size span depends on screen
			// density, and the colour is always marrom3.
			SpannableString ss2=  new SpannableString(cMsg);
			if (getResources().getDisplayMetrics().density == 1) {
				ss2.setSpan(new RelativeSizeSpan(1.5f), 0, ss2.length(), 0);
			}
			if (getResources().getDisplayMetrics().density == 1.5) {
				ss2.setSpan(new RelativeSizeSpan(1.0f), 0, ss2.length(), 0);
			}
			ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.marrom3)), 0, ss2.length(), 0);
			TextView progressSpinner = (TextView)progressDialog.findViewById(R.id.progressView);
			if(progressSpinner != null){
				progressSpinner.setText(cMsg);
			}
			progressDialog.setMessage(ss2);
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// nSeq never changes, so every publishProgress sets the bar to 0 and only the
				// message text changes between steps.
				Integer nSeq = 0;
				String cSql = "";

                ResultSet dsCFG = mxGarcomMenu.service.jdbcExecQuery("select cfinomrep from mxrepcfi where cficodrep = " + edCLI.getText().toString());
                // The representative code must exist on the server before anything else is
                // touched. A null result reports a connection failure, and an empty result reports
                // an unknown representative. Both return before any local table is cleared.
                if((dsCFG != null) && (!mxGarcomMenu.service.jdbcIsEmpty(dsCFG))){
                    // A non-numeric code throws here and falls into the final catch.
                    Integer nREP = Integer.valueOf(edCLI.getText().toString());
                    mxGarcomMenu.csmobile.executeSQL("update mxcfgcfi set cfirepcfg = " + nREP.toString());
                    mxGarcomMenu.csmobile.executeSQL("update mxcfgcfi set cfinomcfg = '" + mxGarcomMenu.service.jdbcGetString(dsCFG, "cfinomrep") + "'");

                } else {
                    if(dsCFG == null){
                        cErro = "Falha na conexão.";
                    } else {
                        cErro = "Representante não cadastrado.";
                    }
                    return null;
                }

				// Pulls each server setting into its local column with a default. The target
				// column's name picks how AtualizaCfg writes the value.
				AtualizaCfg("CFISWICFG", "cfiswicfg", "");
				AtualizaCfg("CFIRD1CFG", "cfivr1cfg", "");
				AtualizaCfg("CFIRD2CFG", "cfivr2cfg", "");
				AtualizaCfg("CFIRD3CFG", "cfivr3cfg", "");
				AtualizaCfg("CFISCECFG", "cfisencfg", "123");
                AtualizaCfg("CFITXSCFG", "cfitxscfg", "0");
                AtualizaCfg("CFITFSCFG", "cfitfscfg", "S");
                AtualizaCfg("CFIMARCFG", "cfimarcfg", "M");
                AtualizaCfg("CFISMCCFG", "cfismccfg", "S");
				AtualizaCfg("CFIULCCFG", "cfiulccfg", "N");
				AtualizaCfg("CFIRPECFG", "cfirpecfg", "");
                AtualizaCfg("CFIHRACFG", "cfihracfg", "10:00-14:00");
				AtualizaCfg("CFIMTICFG", "cfimticfg", "");

				cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadIdiomas", "Download de idiomas ...");
				publishProgress(nSeq);
        		// Each table below is refreshed by deleting the local rows and then inserting the
        		// server rows. A failure part way through leaves some tables empty or only partly
        		// filled.
        		mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXIDICFI");


                ResultSet dsCIA = mxGarcomMenu.service.jdbcExecQuery("select cficodidi, cfidesidi from mxidicfi");
                // If the server has no languages, two rows are inserted into the server table
                // itself. This is what allows the do-while below to read the first row without
                // checking for an empty result.
                if(mxGarcomMenu.service.jdbcIsEmpty(dsCIA)){
                    mxGarcomMenu.service.jdbcExecSQL("insert into mxidicfi (cficodidi, cfidesidi) values (2, 'Ingles'  )");
                    mxGarcomMenu.service.jdbcExecSQL("insert into mxidicfi (cficodidi, cfidesidi) values (3, 'Espanhol')");
                }

        		ResultSet dsCIA1 = mxGarcomMenu.service.jdbcExecQuery("select cficodidi, cfidesidi from mxidicfi");
	    		do {
	    			cSql = "insert into mxidicfi (cficodidi, cfidesidi) values (<cod>,'<des>')";
	    			cSql = cSql.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsCIA1, "cficodidi"));
	        		// Single quotes in descriptions are doubled, so "d'agua" becomes "d''agua" and
	        		// stays inside its SQL string literal.
	        		cSql = cSql.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsCIA1, "cfidesidi").replace("'", "''"));
	        		mxGarcomMenu.csmobile.executeSQL(cSql);
	    		} while (mxGarcomMenu.service.jdbcSkip(dsCIA1));



				cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadIdiomas", "Download de idiomas ...");
				publishProgress(nSeq);
            	mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXIDCCFI");
                ResultSet dsIIA = mxGarcomMenu.service.jdbcExecQuery("select cfiidiidc, cficodidc, cfidesidc from mxidccfi");
                // The same rule applies to the caption table: an empty server table is first
                // seeded from mxDatabase.cInsereIDC, and then the rows are copied without an empty
                // check.
                if(mxGarcomMenu.service.jdbcIsEmpty(dsIIA)){
                    mxGarcomMenu.service.jdbcExecSQL(mxDatabase.cInsereIDC);
                }

                ResultSet dsIIA1 = mxGarcomMenu.service.jdbcExecQuery("select cfiidiidc, cficodidc, cfidesidc from mxidccfi");
            	do {
            		cSql = "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (<idi>,'<cod>','<des>')";
            		cSql = cSql.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsIIA1, "cficodidc"));
            		cSql = cSql.replace("<idi>", mxGarcomMenu.service.jdbcGetString(dsIIA1, "cfiidiidc"));
            		cSql = cSql.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsIIA1, "cfidesidc").replace("'", "''"));
            		mxGarcomMenu.csmobile.executeSQL(cSql);
        	    } while (mxGarcomMenu.service.jdbcSkip(dsIIA1));


				mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXIDTCFI");
                ResultSet dsIID = mxGarcomMenu.service.jdbcExecQuery("select cfiidiidt, cfiarqidt, cficodidt, cfidesidt, cfiespidt from mxidtcfi");
				cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadIdiomas", "Download de idiomas ...");
                publishProgress(nSeq);
                // This table has no seeding, so the empty check is what keeps the do-while from
                // reading a row that does not exist.
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsIID)){
				    do {
				    	String cSql1 = "insert into mxidtcfi (cfiidiidt, cfiarqidt, cficodidt, cfidesidt, cfiespidt) values (<idi>,'<arq>','<cod>','<des>','<esp>')";
				    	cSql1 = cSql1.replace("<idi>", mxGarcomMenu.service.jdbcGetString(dsIID, "cfiidiidt"));
				    	cSql1 = cSql1.replace("<arq>", mxGarcomMenu.service.jdbcGetString(dsIID, "cfiarqidt"));
				    	cSql1 = cSql1.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsIID, "cficodidt"));
				    	cSql1 = cSql1.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsIID, "cfidesidt").replace("'", "''"));
				    	cSql1 = cSql1.replace("<esp>", mxGarcomMenu.service.jdbcGetString(dsIID, "cfiespidt"));
				    	mxGarcomMenu.csmobile.executeSQL(cSql1);
				    } while (mxGarcomMenu.service.jdbcSkip(dsIID));
                }

                mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXGPFCFI");
                mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXPFOCFI");

                // Only groups and options with codes above zero are copied, and options must also
                // point to a group above zero.
                ResultSet dsGPF = mxGarcomMenu.service.jdbcExecQuery("select cficodgpf, cfidesgpf from mxgpfcfi where cficodgpf > 0");
                ResultSet dsPFO = mxGarcomMenu.service.jdbcExecQuery("select cfigpfpfo, cficodpfo, cfidespfo, cfipropfo, cfiopepfo, cfiprcpfo from mxpfocfi where cficodpfo > 0 and cfigpfpfo > 0");
                cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadPerguntas", "Download das perguntas forçadas ...");
                publishProgress(nSeq);

                if(!mxGarcomMenu.service.jdbcIsEmpty(dsGPF)){
	                do {
	                	cSql = "insert into mxgpfcfi (cficodgpf, cfidesgpf) values ('<cod>','<des>')";
	                	cSql = cSql.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsGPF, "cficodgpf"));
	                	cSql = cSql.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsGPF, "cfidesgpf").replace("'", "''"));
                        mxGarcomMenu.csmobile.executeSQL(cSql);
	                } while (mxGarcomMenu.service.jdbcSkip(dsGPF));
                }
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsPFO)){
                    do {
	                	// Group, code, product and operation are quoted. The price is unquoted,
	                	// with its decimal comma changed to a dot.
	                	String cSql1 = "insert into mxpfocfi (cfigpfpfo, cficodpfo, cfidespfo, cfipropfo, cfiopepfo, cfiprcpfo) values ('<gpf>','<cod>','<des>','<pro>','<ope>',<prc>)";
	                	cSql1 = cSql1.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cficodpfo"));
	                	cSql1 = cSql1.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cfidespfo").replace("'", "''"));
	                	cSql1 = cSql1.replace("<gpf>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cfigpfpfo"));
	                	cSql1 = cSql1.replace("<pro>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cfipropfo"));
	                	cSql1 = cSql1.replace("<ope>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cfiopepfo"));
	                	cSql1 = cSql1.replace("<prc>", mxGarcomMenu.service.jdbcGetString(dsPFO, "cfiprcpfo").replace(",","."));
	                	mxGarcomMenu.csmobile.executeSQL(cSql1);
                    } while (mxGarcomMenu.service.jdbcSkip(dsPFO));
                }


                mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXCARCFI");
                ResultSet dsCAR = mxGarcomMenu.service.jdbcExecQuery("select cficodcar, cfiadmcar from mxcarcfi");
                cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadCartoes", "Download dos cartões ...");
                publishProgress(nSeq);
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsCAR)){
         			do {
        				// The server's cfiadmcar value is stored in the local cfidescar column.
        				String cSql1 = "insert into mxcarcfi (cficodcar, cfidescar) values ('<cod>','<des>')";
        				cSql1 = cSql1.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsCAR, "cficodcar"));
        				cSql1 = cSql1.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsCAR, "cfiadmcar").replace("'", "''"));
        				mxGarcomMenu.csmobile.executeSQL(cSql1);
        			} while (mxGarcomMenu.service.jdbcSkip(dsCAR));
                }

        		mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXDEPCFI");
                ResultSet dsDEP = mxGarcomMenu.service.jdbcExecQuery("select cficoddep, cfidesdep, cfiimgdep, cfinivdep, cfiteadep from mxdepcfi");
                cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadGrupos", "Download dos grupos ...");
                publishProgress(nSeq);
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsDEP)){
                    do {
                        // As in InsertLIS, only the last "|"-separated image name is kept, but
                        // single quotes are not removed from it.
                        String cIMGLIS = mxGarcomMenu.service.jdbcGetString(dsDEP, "cfiimgdep");
                        cIMGLIS = cIMGLIS.replace("|", "#");
                        cIMGLIS = cIMGLIS.split("#")[cIMGLIS.split("#").length - 1];
						String cSql1 = "insert into mxdepcfi (cficoddep, cfidesdep, cfiimgdep, cfinivdep, cfiteadep) values ('<cod>','<des>','<img>','<niv>',<tea>)";
						cSql1 = cSql1.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsDEP, "cficoddep"));
						cSql1 = cSql1.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsDEP, "cfidesdep").replace("'", "''"));
						cSql1 = cSql1.replace("<img>", cIMGLIS);
						cSql1 = cSql1.replace("<niv>", mxGarcomMenu.service.jdbcGetString(dsDEP, "cfinivdep"));
						cSql1 = cSql1.replace("<tea>", mxGarcomMenu.service.jdbcGetString(dsDEP, "cfiteadep"));
                        mxGarcomMenu.csmobile.executeSQL(cSql1);
                    } while (mxGarcomMenu.service.jdbcSkip(dsDEP));
                }

				mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXCTGCFI");
                ResultSet dsCTG = mxGarcomMenu.service.jdbcExecQuery("select cficodctg, cfidesctg, cfiimgctg, cfiteactg from mxctgcfi");
                cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadSubGrupos", "Download dos sub-grupos ...");
                publishProgress(nSeq);
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsCTG)){
                    do {
                        String cIMGLIS = mxGarcomMenu.service.jdbcGetString(dsCTG, "cfiimgctg");
                        cIMGLIS = cIMGLIS.replace("|", "#");
                        cIMGLIS = cIMGLIS.split("#")[cIMGLIS.split("#").length - 1];
						// The cfiteactg value goes in unquoted, so it must be a number or a valid
						// SQL literal.
						String cSql1 = "insert into mxctgcfi (cficodctg, cfidesctg, cfiimgctg, cfiteactg) values ('<cod>','<des>','<img>', <tea>)";
						cSql1 = cSql1.replace("<cod>", mxGarcomMenu.service.jdbcGetString(dsCTG, "cficodctg"));
						cSql1 = cSql1.replace("<des>", mxGarcomMenu.service.jdbcGetString(dsCTG, "cfidesctg").replace("'", "''"));
						cSql1 = cSql1.replace("<img>", cIMGLIS);
						cSql1 = cSql1.replace("<tea>", mxGarcomMenu.service.jdbcGetString(dsCTG, "cfiteactg"));
                        mxGarcomMenu.csmobile.executeSQL(cSql1);
                    } while (mxGarcomMenu.service.jdbcSkip(dsCTG));
                }

				mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXLISCFI");
				// cSqlTot repeats this WHERE clause word for word. Both must change together, or
				// the count check at the end will always report an error or miss one.
				String cSqlLis = "SELECT CFICODLIS, CFIDESLIS, CFIEMBLIS, CFIPRCLIS, CFIIMGLIS, CFIDEPLIS, CFICT1LIS, cfiesplis, cfitpvlis, cfigpflis, cfitealis, cfiqallis, cfiqfvlis, cfidoblis, cfiemalis, cfiupdlis, cfipvmlis, cfipevlis, cficablis, cfiodllis, cfipfrlis, cfictxlis, cfivpalis FROM MXLISCFI ";
				String cSqlWhere = "WHERE cfivfvlis <> 'N' and trim(cfitpvlis) <> '' and trim(CFIINALIS) IN ('S','') AND LENGTH(CFICODLIS) = 9 AND SUBSTRING(CFIDESLIS,1,1) <> '|' and cficodlis < '99.99.998' AND CFIAPCLIS <> '1' ";
				String cSqlOrder = "ORDER BY CFIDESLIS";
				String cSqlTot = "SELECT Count(*) AS QTD FROM MXLISCFI WHERE cfivfvlis <> 'N' and trim(cfitpvlis) <> '' and trim(CFIINALIS) IN ('S','') AND LENGTH(CFICODLIS) = 9 AND SUBSTRING(CFIDESLIS,1,1) <> '|' and cficodlis < '99.99.998' AND CFIAPCLIS <> '1'";

				ResultSet dsQtdTot = mxGarcomMenu.service.jdbcExecQuery(cSqlTot);
				// The server count is taken before the product rows are read, so products added in
				// between also cause a mismatch.
				Integer nQtdTot = Integer.valueOf(mxGarcomMenu.service.jdbcGetString(dsQtdTot, "QTD"));

                cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadProdutos", "Download dos produtos ...");
                publishProgress(nSeq);
                ResultSet dsLIS = mxGarcomMenu.service.jdbcExecQuery(cSqlLis + cSqlWhere + cSqlOrder);
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsLIS)){
	                do {
						InsertLIS(dsLIS);
	                } while (mxGarcomMenu.service.jdbcSkip(dsLIS));
                }

                // This step uses a fixed message instead of a translated label from
                // CarregaIdiomaLabel.
                cMsg = "Download das restrições de produto ...";
                publishProgress(nSeq);
                mxGarcomMenu.csmobile.executeSQL("DELETE FROM MXLQVCFI");
        		ResultSet dsLQV = mxGarcomMenu.service.jdbcExecQuery("select cfidialqv,cfiprolqv,cfiqa1lqv,cfiqa2lqv,cfiqa3lqv,cfiqj1lqv,cfiqj2lqv,cfiqj3lqv,cfima1lqv,cfima2lqv,cfima3lqv,cfimj1lqv,cfimj2lqv,cfimj3lqv from mxlqvcfi");
                if(!mxGarcomMenu.service.jdbcIsEmpty(dsLQV)){
        		do {
        			CarregaLQV(dsLQV);
        		} while (mxGarcomMenu.service.jdbcSkip(dsLQV));
                }

				// Images are fetched only when lImg is set. Existing files are skipped by
				// DownLoadImg, but the placeholder image is read again and overwritten every time.
				if(lImg) {
					cMsg = mxGarcomMenu.CarregaIdiomaLabel(mxConfig.this, null, "lbDownloadImagens", "Download das imagens ...");
					publishProgress(nSeq);
					DownLoadImg("lis");
					DownLoadImg("dep");
					DownLoadImg("ctg");
					getImageBitmap("http://" + mxGarcomMenu.service.cNIP + ":8088/imagens/imagem_indisponivel.png", "/data/data/obtevan_garcom.main/databases/imagem_indisponivel.png");
				}

				 // the local product count must match the server's
				 Cursor cursorAux = mxGarcomMenu.csmobile.executeQuery("select count(*) as qtd from mxliscfi");
				 cursorAux.moveToFirst();
				 Integer nQtd = mxGarcomMenu.csmobile.mxGetInteger(cursorAux, "qtd");
				 cursorAux.close();
				 // The two counts are compared as strings. A mismatch leaves cErro set, so the
				 // screen stays open and the user can run the download again.
				 if(!String.valueOf(nQtd).equals(String.valueOf(nQtdTot))){
                    cErro = "Download com erros, tente novamente.";
				 }


			} catch (Exception e) {
                // Any exception, including a price that cannot be parsed or a null result set from
                // the server, replaces any earlier message with this one.
                cErro = "Falha na transmissão dos dados.";
			}
        	return null;
		}


	}

}
