/*
 * Talks to a PostgreSQL database through JDBC and hands out the next free order code.
 * jdbcExecQuery, jdbcExecSQL and jdbcExecSqlAndNotCloseConn share the single conn field. Each
 * opens conn when it is null or after a failed attempt, and retries up to five times. The first
 * two close conn on success, while the third leaves it open for the next call. jdbcGetSeqCodigo
 * builds on them, bumping the CFICODPED sequence in MXCODCFI and checking MXPEDCFI. The cursor
 * helpers wrap moves and reads and log SQLException instead of throwing it.
 */
package com.obtevan.maxscalla.obtevan_garcom;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class mxWebService {
	public Connection conn;
    public String cNIP = "10.0.2.2", cDB = "cs_cardapio";
    public Context c;
    private static String NAMESPACE = "http://tempuri.org/";
    private static String URL = "http://<numero_ip>:8088/csdataservice.asmx";
    private static String SOAP_ACTION;
	private static String METHOD_NAME;
	
	/**
	 * Keeps each character found in cValid, maps ç to c and Ç to C, and drops anything else. For
	 * example, "Ação 1" becomes "Aco 1", since ã is not in cValid. The result is built as an
	 * Object but always holds a String.
	 */
	private Object TiraAcento(Object cTxt) {
		String cValid = " ABCDEFGHIJKLMNOPQRSTUVXWYZabcdefghijklmnopqrstuvxwyz0123456789:.-/,+?><)(%$#@!|";
	    Object cRet = "";
		for(int i=0;i<=String.valueOf(cTxt).length()-1;i++) {
			if(cValid.contains(String.valueOf(cTxt).substring(i, i+1))) {
				cRet = cRet + String.valueOf(cTxt).substring(i, i+1);
			}
		else
	          {
	        	if(String.valueOf(cTxt).substring(i, i+1).contains("ç")) {
	        		cRet = cRet + "c";
	        	}
	        else
	          {
	        	if(String.valueOf(cTxt).substring(i, i+1).contains("Ç")) {
	        		cRet = cRet + "C";
	        	}
	          }
	          }
		}
	    return cRet;
	}
	
	/**
	 * Writes uCodBas into CFISEQCOD, then re-reads the row. It makes at most one write. It returns
	 * true only when that write is read back, and false when the first read already equals uCodBas
	 * or the re-read still differs.
	 */
	@SuppressWarnings("unused")
	private boolean codGrvSequence(ResultSet dsCOD, int uCodBas)
	{
		boolean lErro = true;
		// jdbcGetString returns "" for a missing value, which Integer.valueOf rejects with
		// NumberFormatException.
		while(Integer.valueOf(jdbcGetString(dsCOD,"CFISEQCOD")) != uCodBas)
		{
	        jdbcExecSQL("UPDATE MXCODCFI SET CFISEQCOD = " + String.valueOf(uCodBas) + " WHERE CFICMPCOD = 'CFICODPED'");
	        dsCOD = jdbcExecQuery("SELECT * FROM MXCODCFI WHERE CFICMPCOD = 'CFICODPED' LIMIT 1");
	        if(Integer.valueOf(jdbcGetString(dsCOD,"CFISEQCOD")) != uCodBas) break;
	        else lErro = false;
	    }
	    return !lErro;
	}

	/**
	 * Each pass reads the stored sequence, takes the next value and stores it. It returns that
	 * value only if no MXPEDCFI row already uses it. For example, a stored 41 gives 42, and if
	 * order 42 exists, the next pass reads 42 and tries 43. It loops until a free code is found.
	 */
	public int jdbcGetSeqCodigo() {
	    ResultSet dsCodPed;
	    do{
	    	ResultSet dsCOD = jdbcExecQuery("SELECT * FROM MXCODCFI WHERE CFICMPCOD = 'CFICODPED' LIMIT 1");
	        int uCodBas = Integer.valueOf(jdbcGetString(dsCOD,"CFISEQCOD"))+1;
	        // This is true except when the stored value is Integer.MAX_VALUE, where adding one
	        // wraps to a negative number and the store is skipped.
	        if(uCodBas > Integer.valueOf(jdbcGetString(dsCOD,"CFISEQCOD")))
	        {
	            codGrvSequence(dsCOD, uCodBas);
	        }
	        dsCodPed = jdbcExecQuery("SELECT CFICODPED FROM MXPEDCFI WHERE CFICODPED = " + String.valueOf(uCodBas));
	        if(jdbcIsEmpty(dsCodPed))
	        {
	            return uCodBas;
	        }
	        }while(true);
	    }
	
	/**
	 * Loads the PostgreSQL driver and tries the query up to five times, reconnecting after each
	 * failure. If executeQuery never succeeds, the method returns null.
	 */
	public ResultSet jdbcExecQuery(String cQuery) {
    	ResultSet rs = null;
    	boolean lErro = false;
    	for(int nI=1;nI<=5;nI++)
	    {
			try {
	    		Class.forName("org.postgresql.Driver");
				String url = "jdbc:postgresql://" + cNIP + ":1987/cs_cardapio";
				try
	            {               
					if(conn == null  || lErro)
					{
						if(conn != null && lErro) jdbcCloseConn();
						java.util.Properties props = new java.util.Properties();
						props.setProperty("user", "postgres");
						props.setProperty("password", "<db_password>");
						props.setProperty("connectTimeout", "0");
						props.setProperty("socketTimeout", "0");
						props.setProperty("loginTimeout", "0");
						props.setProperty("tcpKeepAlive", "true");
						// ApplicationName carries the table number from mxGarcomMenu.cNumMesa, so
						// the server labels each connection by its table.
						props.setProperty("ApplicationName", "Alfred_Mesa_" + mxGarcomMenu.cNumMesa);
						conn = DriverManager.getConnection(url, props);
					}
	                // A scrollable statement lets rs.first() position on the first row, so
	                // jdbcGetString can read it directly, as jdbcGetSeqCodigo does.
	                Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	                rs = st.executeQuery(cQuery);
	                if (rs != null)
	                {
	                    rs.first();
	                }
	                // The connection is closed and cleared after each successful query, so the
	                // next call opens a fresh one.
	                jdbcCloseConn();
	                conn = null;
	                lErro = false;
	            }
	            catch(SQLException e)
	            {
	            	lErro = true;
	            	e.printStackTrace();
	            }
				if(!lErro) break;
			}
			catch (ClassNotFoundException e) {
				lErro = true;
				e.printStackTrace();
			}
		}
        return rs;
    }
	
	/**
	 * Runs an update or DDL statement with the same five-try reconnect loop and closes the
	 * connection on success. It returns "<OK>", or "<ERRO>" when all five attempts fail.
	 */
	public String jdbcExecSQL(String cQuery) {
		boolean lErro = false;
		String cRet = "<OK>";
		for(int nI=1;nI<=5;nI++)
	    {
	    	try
			{
				Class.forName("org.postgresql.Driver");
				String url = "jdbc:postgresql://" + cNIP + ":1987/cs_cardapio";
				try
	            {
					if(conn == null  || lErro)
					{
						if(conn != null && lErro) jdbcCloseConn();
						java.util.Properties props = new java.util.Properties();
						props.setProperty("user", "postgres");
						props.setProperty("password", "<db_password>");
						props.setProperty("connectTimeout", "0");
						props.setProperty("socketTimeout", "0");
						props.setProperty("loginTimeout", "0");
						props.setProperty("tcpKeepAlive", "true");
						props.setProperty("ApplicationName", "Alfred_Mesa_" + mxGarcomMenu.cNumMesa);
						conn = DriverManager.getConnection(url, props);
					}
					Statement st = conn.createStatement();
		            st.executeUpdate(cQuery);
		            jdbcCloseConn();
		            conn = null;
		            lErro = false;
	            }
	            catch(SQLException e)
	            {
	            	lErro = true;
	            	e.printStackTrace();
	            }
	            if(!lErro) break;
			}
			catch (ClassNotFoundException e) {
				lErro = true;
				e.printStackTrace();
			}
	    }
		if(lErro) cRet = "<ERRO>";
	    return cRet;
	}
	
	/**
	 * Works like jdbcExecSQL but closes only the statement and keeps conn open, so a series of
	 * statements can reuse one connection. A later jdbcExecQuery, jdbcExecSQL or jdbcCloseConn
	 * call closes it.
	 */
	public String jdbcExecSqlAndNotCloseConn(String cQuery) {
		boolean lErro = false;
		String cRet = "<OK>";
		
		for(int nI=1;nI<=5;nI++)
	    {

			try
			{
				Class.forName("org.postgresql.Driver");

				String url = "jdbc:postgresql://" + cNIP + ":1987/cs_cardapio";

				try
	            {
					if(conn == null  || lErro)
					{
						if(conn != null && lErro) jdbcCloseConn();
						java.util.Properties props = new java.util.Properties();
						props.setProperty("user", "postgres");
						props.setProperty("password", "<db_password>");
						props.setProperty("connectTimeout", "0");
						props.setProperty("socketTimeout", "0");
						props.setProperty("loginTimeout", "0");
						props.setProperty("tcpKeepAlive", "true");
						props.setProperty("ApplicationName", "Alfred_Mesa_" + mxGarcomMenu.cNumMesa);
						conn = DriverManager.getConnection(url, props);
					}


					Statement st = conn.createStatement();
		            st.executeUpdate(cQuery);
		            st.close();
		            lErro = false;

	            }
	            catch(SQLException e)
	            {
	            	lErro = true;
	            	e.printStackTrace();
	            }
	            if(!lErro) break;
			}
			catch (ClassNotFoundException e) {
				lErro = true;
				e.printStackTrace();
			}
	    }
		if(lErro) cRet = "<ERRO>";
	    return cRet;
	}

	/**
	 * Closes conn when it is open but does not set it to null; the execute methods clear it
	 * themselves.
	 */
	public void jdbcCloseConn() 
	{
		try {
			if(conn != null && !conn.isClosed()) conn.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves to the first row and reports true when there is none. On SQLException it returns
	 * false, so the set counts as non-empty.
	 */
	public boolean jdbcIsEmpty(ResultSet oRs) {
		boolean lRet = false;
		try {
			lRet = !oRs.first();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return lRet;
	}
	
	public boolean jdbcEof(ResultSet oRs) {
		boolean lRet = false;
		try {
			// True only when the cursor sits past the last row, as after jdbcSkip returns false.
			lRet = oRs.isAfterLast();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return lRet;
	}

	public boolean jdbcTop(ResultSet oRs) {
		boolean lRet = false;
		try {
			lRet = oRs.first();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return lRet;
	}
	
	/**
	 * Advances one row and returns false at the end, while jdbcTop rewinds with first().
	 */
	public boolean jdbcSkip(ResultSet oRs) {
		boolean lRet = false;
		try {
			lRet = oRs.next();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		return lRet;
	}
	
	/**
	 * Returns "" when the set is null or the column is SQL NULL. It also strips trailing
	 * whitespace, so a padded value such as "42   " reads as "42".
	 */
	public String jdbcGetString(ResultSet oRs, String cField) 
	{
		String cRet = "";
		try {
			if(oRs != null && oRs.getString(cField) != null) cRet = oRs.getString(cField);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return cRet.replaceAll("\\s+$", "");
	}
}
