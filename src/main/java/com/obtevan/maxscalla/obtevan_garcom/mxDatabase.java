/*
 * Builds and serves the app's local SQLite database. The constructor checks for a file at DB_PATH
 * and, if none is there, asks the SQLiteOpenHelper base for a writable database, which runs
 * onCreate to drop and create the tables. It then issues ALTER TABLE statements for columns that
 * an existing file may lack. executeSQL, executeQuery and executeQuery2 all go through one
 * SQLiteDatabase handle kept in mxGarcomMenu.db, and whichever runs first opens DB_PATH. Callers
 * read results with mxEof and the mxGet readers, which turn nulls, absent columns and read errors
 * into empty strings or zeros.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class mxDatabase extends SQLiteOpenHelper {
	/**
	 * Absolute path read by checkDB and opened directly by the three execute methods, while the
	 * helper opens its file by DB_NAME; the existence check and the direct opens see the helper's
	 * file only when both resolve to the same location.
	 */
	private static final String DB_PATH = "/data/data/obtevan_garcom.main/databases/cardapio.db";
    /**
     * File name handed to the SQLiteOpenHelper base, which keeps the file in the app's databases
     * directory.
     */
    private static final String DB_NAME = "cardapio.db";
    /**
     * Raising this makes the helper call onUpgrade, which is empty, so schema additions are made
     * instead by the ALTER statements in the constructor.
     */
    private static final int DB_VERSION = 1;
    Context context;
    
    SQLiteDatabase db = null;
    /**
     * Cursor last produced by executeQuery; each call overwrites it, while executeQuery2 uses a
     * local of the same name.
     */
    Cursor c;
    /**
     * None of the CREATE statements below declares a key or constraint, so every table accepts
     * duplicate rows and null values; onCreate runs each of them once.
     */
    private static final String CREATE_PED = "CREATE TABLE mxpedcfi (cficodped integer,cfirepped integer,cficliped integer,cfirodped text,cfivalped real)";
    /**
     * cfirpecfg is part of this statement, so on a file built by onCreate the constructor's ALTER
     * for that column is the case that fails.
     */
    private static final String CREATE_CFG = "CREATE TABLE mxcfgcfi (cfinipcfg text," + "cfitipcfg text," + "cfisencfg text,"
            + "cfinomcfg text," + "cfibarcfg text," + "cfirepcfg integer," + "cfivr1cfg real," + "cfivr2cfg real,"
            + "cfivr3cfg real," + "cfimticfg text," + "cfiswicfg text," + "cfitfscfg text," + "cfimarcfg text,"
            + "cfismccfg text," + "cfiulccfg text," + "cfirpecfg text," + "cfitxscfg real," + "cficlicfg integer,"
            + "cfihracfg text)";

    private static final String CREATE_ITE = "CREATE TABLE mxitecfi (cfipedite integer," + "cfiseqite integer," + "cfidesite text," + "cfiobsite text,"
            + "cfirodite text," + "cfiproite text," + "cficorite text," + "cfidatite text,"
            + "cfihorite text," + "cfiqtdite real," + "cfiprcite real)";

    /**
     * cfictxlis and cfivpalis are declared here, so the constructor's ALTERs add them only to
     * files whose mxliscfi lacks them.
     */
    private static final String CREATE_LIS = "CREATE TABLE mxliscfi (cficodlis text,cfideslis text,cfiemblis text,cfiprclis real,"
            + "cfiimglis text,cfict1lis integer," + "cfict2lis integer,"
            + "cfiesplis text," + "cfitpvlis text," + "cfidoblis text,"
            + "cfiemalis text," + "cfiinalis text," + "cfitealis integer,"
            + "cficablis text," + "cfictxlis text," + "cfivpalis text,"
            + "cfipfrlis text," + "cfipevlis text," + "cfiqallis integer,"
            + "cfiqfvlis integer," + "cfigpflis integer,"
            + "cfiodllis integer," + "cfipvmlis text)";

    /**
     * mxlqvcfi is created in onCreate but has no entry in its list of drops.
     */
    private static final String CREATE_LQV = "CREATE TABLE mxlqvcfi (cfidialqv integer,cfiprolqv text,"
            + "cfiqa1lqv integer," + "cfiqa2lqv integer," + "cfiqa3lqv integer,"
            + "cfiqj1lqv integer," + "cfiqj2lqv integer," + "cfiqj3lqv integer,"
            + "cfima1lqv integer," + "cfima2lqv integer," + "cfima3lqv integer,"
            + "cfimj1lqv integer," + "cfimj2lqv integer," + "cfimj3lqv integer)";

    private static String CREATE_REP = "CREATE TABLE mxrepcfi (cficodrep integer,cfinomrep text)";

    private static final String CREATE_CTG = "CREATE TABLE mxctgcfi (cficodctg integer,cfidesctg text,cfiteactg integer,cfiimgctg text)";
    private static final String CREATE_DEP = "CREATE TABLE mxdepcfi (cficoddep integer,cfidesdep text,cfinivdep text,cfiteadep integer,cfiimgdep text)";
    /**
     * _id is the column name Android's CursorAdapter looks for, but here it is a plain integer
     * with no key, so its values come only from whatever inserts the rows.
     */
    private static final String CREATE_TMP = "CREATE TABLE mxitetmp (_id integer,qtd integer,cod text,prc real,pro text,lis text,obs text,rod text,ven text,ped integer)";
    private static final String CREATE_CAR = "CREATE TABLE mxcarcfi (cficodcar integer,cfidescar text)";
    private static final String CREATE_GPF = "CREATE TABLE mxgpfcfi (cficodgpf integer,cfidesgpf text)";

    private static final String CREATE_PFO = "CREATE TABLE mxpfocfi (cfigpfpfo integer," + "cficodpfo integer,"
            + "cfidespfo text, " + "cfipropfo text, " + "cfiopepfo text, " + "cfiprcpfo real)";

    private static final String CREATE_IDI = "CREATE TABLE mxidicfi (cficodidi integer," + "cfidesidi text)";

    private static final String CREATE_IDT = "CREATE TABLE mxidtcfi (cfiidiidt integer," + "cfiarqidt text,"
            + "cficodidt text," + "cfiespidt text," + "cfidesidt text)";

    private static final String CREATE_IDC = "CREATE TABLE mxidccfi (cfiidiidc integer," + "cficodidc text,"
            + "cfidesidc text)";

    private static final String CREATE_CDA = "CREATE TABLE mxcdacfi (cficodcda text," + "cfivalcda real)";

    /**
     * Insert statements joined into one string with semicolons, each pairing a cficodidc code with
     * a cfidesidc text and with cfiidiidc set to 2 in every row. Because mxidccfi has no key, a
     * code listed twice, such as btAbreMesaEntrarFechada with two different texts, would produce
     * two rows.
     */
    public static String cInsereIDC = "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbPedirItemMsg1'           , 'Image illustrative only'                                      );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbSugestoes'               , 'Enter your comments or suggestions'                           );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbPesquisar'               , 'Enter what you want to search, at least 3 letters'            );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnFecharContaCpf'         , 'Inform CPF'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbInformeCpfErro'          , 'Invalid Cpf.'                                                 );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btConsultarTitulo1'        , 'My orders'                                                    );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btNao'                     , 'No'                                                           );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbAbreMesa2'               , 'Number of adults'                                             );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnOpcoesObs'              , 'Observations'                                                 );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaAbreMesa'        , 'Open table'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btAbreMesaEntrarFechada'   , 'Open table'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btMenu4ConsultarItens'     , 'Orders'                                                       );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnOpcoesConsultarItens'   , 'Orders'                                                       );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbFecharContaErroFP'       , 'Please select the payment method'                             );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbAguarde'                 , 'Please wait ...'                                              );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbFazerPedidoOK'           , 'Please wait, we received your order and we are providing it.' );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbPrecoItem'               , 'Price of a la carte'                                          );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btRepetirPedido'           , 'Repeat order'                                                 );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbVerConsumo'              , 'See consumption'                                              );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaEntrar'          , 'See menu'                                                     );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btMenu4Titulo'             , 'Select your option'                                           );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbEntradaNumMesa'          , 'Table'                                                        );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbPedirItemMsg2'           , 'This item is not part of the chosen festival'                 );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbMesaFechada'             , 'This table is not open.'                                      );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbNaoChegou'               , 'Undelivered'                                                  );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaSolicitarVeiculo', 'Vehicle request'                                              );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbTrazerConta'             , 'Within moments the waiter will bring your account. Thank you.');" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbChamarGarcomOK'          , 'Within moments the waiter will serve you.'                    );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btSim'                     , 'Yes'                                                          );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbFecharContaParcela'      , 'for people'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbNaoChegou2'              , 'minute (s) for delivery'                                      );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbUnidades'                , 'with XX units'                                                );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btChamarGarcom'            , 'Call waiter'                                                  );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaChamargarcom'    , 'Call waiter'                                                  );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btFecharConta'             , 'Close account'                                                );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btEnviarPedido'            , 'Send order'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lblFecharContaValorTotal2' , 'divided by'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btVoltar'                  , 'Return'                                                       );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbFazerPedidoTitulo'       , 'Send order'                                                   );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbCupomDescontoTitulo'     , 'Discount ticket'                                              );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btCupomDescontoScannear'   , 'Scan ticket'                                                  );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btCupomDescontoDigitar'    , 'Enter ticket code'                                            );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbCupomDesconto'           , 'Enter the number of discount ticket'                          );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbFecharContaTitulo'       , 'Close account'                                                );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbErroAbreMesa'            , 'Enter at least one adult'                                     );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbDinheiro'                , 'Money'                                                        );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbEntradaStatusMesaFechada', 'CLOSED'                                                       );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbEntradaStatusMesaAberta' , 'OPEN'                                                         );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaCartoesAceitos'  , 'Credit cards'                                                 );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btnEntradaSugestoes'       , 'Commetns'                                                     );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btAbreMesaEntrarFechada'   , 'See menu'                                                     );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btAbreMesaEntrarAberta'    , 'Enter'                                                        );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btCancelar'                , 'Cancel'                                                       );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btConfirmar'               , 'Confirm'                                                      );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbObservacoes'             , 'Enter the desired observations'                               );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbTicket'                  , 'Enter the number of your ticket'                              );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbPlaca'                   , 'Enter the numbers of the vehicle plate'                       );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbInformeCpf'              , 'Enter the desired cpf'                                        );" +

            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btExcluir'                 , 'Delete'                                                       );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'btAlert'                   , 'Continue'                                                     );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbAbreMesa1'               , 'Enter the desired mode'                                       );" +
            "insert into mxidccfi (cfiidiidc, cficodidc, cfidesidc) values (2, 'lbAbreMesa3'               , 'Children between 6 and 12 years old'                          );" +
            "";

    /**
     * The existence check must come before anything opens DB_PATH: the ALTER statements go through
     * executeSQL, which opens the file read-write without creating it, so that open would fail if
     * criaDB had not made the file first.
     */
    mxDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // If a file is already at DB_PATH, the helper is not asked to open anything here, so
        // neither onCreate nor onUpgrade runs from this constructor.
        if (!checkDB()) {
            criaDB();
        }
        this.context = context;
        // Adds columns missing from older databases; errors are logged when they already exist
        executeSQL("ALTER TABLE MXCFGCFI ADD COLUMN CFIRPECFG TEXT;");
        executeSQL("ALTER TABLE MXLISCFI ADD COLUMN CFICTXLIS TEXT;");
        executeSQL("ALTER TABLE MXLISCFI ADD COLUMN CFIVPALIS TEXT;");

    }

    /**
     * getWritableDatabase creates the file and calls onCreate when the file does not exist yet.
     * The returned handle is not kept here, because the execute methods open their own. Any
     * failure is printed and swallowed, so the constructor carries on to its ALTER statements.
     */
    public void criaDB() {
        try {
            this.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when a file exists at DB_PATH; it says nothing about which tables the file holds.
     */
    public boolean checkDB() {
        File file = new File(DB_PATH);
        return (file.exists());
    }

    /**
     * Runs one statement on the shared handle. Any error, such as a duplicate column from an ALTER
     * or a missing file, is printed and dropped, so callers cannot tell whether the statement ran.
     */
    public void executeSQL(String cSQL) {
        try {
            // The handle lives in mxGarcomMenu.db, so every instance and all three execute methods
            // share one connection.
            if (mxGarcomMenu.db == null) {
                mxGarcomMenu.db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            }
            mxGarcomMenu.db.execSQL(cSQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the cursor already on its first row when there are rows, so callers read fields at
     * once and loop with moveToNext and mxEof. An empty result stays before the first row, and a
     * query that fails gives an empty cursor.
     */
    public Cursor executeQuery(String cSQL) {

        // The open happens outside the try, so a missing or unreadable file throws to the caller,
        // while a bad query only yields an empty cursor.
        if (mxGarcomMenu.db == null) {
            mxGarcomMenu.db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }

        try {
            // The result is kept in field c as well as returned, replacing the reference to any
            // cursor from an earlier call.
            c = mxGarcomMenu.db.rawQuery(cSQL, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A MatrixCursor with no columns has a count of zero, so mxEof reports true and every
            // mxGet reader falls back to its default.
            c = new MatrixCursor(new String[0]);
        }

        if (c.getCount() > 0) {
            c.moveToFirst();
        }

        return c;

    }

    /**
     * Reads every row of cTabela with the listed columns, or all columns when cCampos is null, in
     * no set order. Unlike executeQuery it has no try, so an unknown table or column throws to the
     * caller. Like executeQuery, it places the cursor on its first row when rows exist.
     */
    public Cursor executeQuery2(String cTabela, String[] cCampos) {

        if (mxGarcomMenu.db == null) {
            mxGarcomMenu.db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        }

        Cursor c = null;
        c = mxGarcomMenu.db.query(cTabela, cCampos, null, null, null, null, null);

        if (c.getCount() > 0) {
            c.moveToFirst();
        }

        return c;
    }



    /**
     * True when the cursor has no rows or has moved past the last one. For three rows,
     * executeQuery leaves the cursor at position 0; after three moveToNext calls isAfterLast holds
     * and this returns true, which ends a read loop. A cursor that has rows but still sits before
     * its first row counts as not at end.
     */
    public Boolean mxEof(Cursor cTabela) {

        Boolean lRet = false;

        if (cTabela.getCount() <= 0) {
            lRet = true;
        } else if (cTabela.isAfterLast()) {
            lRet = true;
        } else {
            lRet = false;
        }

        return ( lRet );

    }


    /**
     * Runs when the helper creates the database file, first dropping tables by name and then
     * creating the schema. Any exception skips the remaining statements but is caught, so onCreate
     * still returns normally. The helper then records the version and will not call onCreate again
     * for that file, so tables that were not created stay absent.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // The drop list names mxclicfi and mxgarcfi, which no statement here creates, and
            // leaves out mxlqvcfi; on a newly made file each drop finds no table and does nothing.
            db.execSQL("DROP TABLE IF EXISTS mxcfgcfi");
            db.execSQL("DROP TABLE IF EXISTS mxclicfi");
            db.execSQL("DROP TABLE IF EXISTS mxliscfi");
            db.execSQL("DROP TABLE IF EXISTS mxpedcfi");
            db.execSQL("DROP TABLE IF EXISTS mxitecfi");
            db.execSQL("DROP TABLE IF EXISTS mxrepcfi");
            db.execSQL("DROP TABLE IF EXISTS mxdepcfi");
            db.execSQL("DROP TABLE IF EXISTS mxctgcfi");
            db.execSQL("DROP TABLE IF EXISTS mxitetmp");
            db.execSQL("DROP TABLE IF EXISTS mxgarcfi");
            db.execSQL("DROP TABLE IF EXISTS mxgpfcfi");
            db.execSQL("DROP TABLE IF EXISTS mxpfocfi");
            db.execSQL("DROP TABLE IF EXISTS mxcarcfi");
            db.execSQL("DROP TABLE IF EXISTS mxidicfi");
            db.execSQL("DROP TABLE IF EXISTS mxidtcfi");
            db.execSQL("DROP TABLE IF EXISTS mxidccfi");
            db.execSQL("DROP TABLE IF EXISTS mxcdacfi");


            // No CREATE statement refers to another table, so the order below carries no
            // dependency.
            db.execSQL(CREATE_LIS);
            db.execSQL(CREATE_PED);
            db.execSQL(CREATE_ITE);
            db.execSQL(CREATE_LQV);
            db.execSQL(CREATE_REP);
            db.execSQL(CREATE_CTG);
            db.execSQL(CREATE_DEP);
            db.execSQL(CREATE_TMP);
            db.execSQL(CREATE_CAR);
            db.execSQL(CREATE_GPF);
            db.execSQL(CREATE_PFO);
            db.execSQL(CREATE_CFG);
            db.execSQL(CREATE_IDI);
            db.execSQL(CREATE_IDT);
            db.execSQL(CREATE_IDC);
            db.execSQL(CREATE_CDA);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty, so a higher DB_VERSION changes no tables and leaves the existing data and schema as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Looks up cFieldName in lowercase to match the lowercase names in the CREATE statements, so
     * "CFIDESLIS" finds cfideslis. A SQL NULL, a column the cursor lacks (getColumnIndex gives -1
     * and the read throws) or any other read error gives an empty string, never null. Errors here
     * are swallowed without printing.
     */
    public String mxGetString(Cursor cursorDados, String cFieldName) {
        String cRet = "";
        cFieldName = cFieldName.toLowerCase();
        try {
            if (!cursorDados.isNull(cursorDados.getColumnIndex(cFieldName))) {
                cRet = cursorDados.getString(cursorDados.getColumnIndex(cFieldName));
            }
        } catch (Exception e) {
        }

        if (cRet == null) {
            cRet = "";
        }

        return (cRet);
    }

    /**
     * Uses the same lookup and fallbacks as mxGetString and gives 0 for null, absent or unreadable
     * fields. SQLite converts other stored types, so a REAL of 2.7 reads as 2 and text that is not
     * a number reads as 0.
     */
    public int mxGetInteger(Cursor cursorDados, String cFieldName) {
        int nRet = 0;
        cFieldName = cFieldName.toLowerCase();
        try {
            if (!cursorDados.isNull(cursorDados.getColumnIndex(cFieldName))) {
                nRet = cursorDados.getInt(cursorDados.getColumnIndex(cFieldName));
            }
        } catch (Exception e) {
        }
        return (nRet);
    }

    /**
     * Follows the same rules with 0.0 as the fallback, so a stored zero and a NULL or missing
     * field read the same; integer values come back widened, for example 3 as 3.0.
     */
    public double mxGetDouble(Cursor cursorDados, String cFieldName) {
        double nRet = 0.0;
        cFieldName = cFieldName.toLowerCase();
        try {
            if (!cursorDados.isNull(cursorDados.getColumnIndex(cFieldName))) {
                nRet = cursorDados.getDouble(cursorDados.getColumnIndex(cFieldName));
            }
        } catch (Exception e) {
        }
        return (nRet);
    }

}
