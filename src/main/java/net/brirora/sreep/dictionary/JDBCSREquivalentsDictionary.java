/*
 * Looks up circuits in the partitioned Derby tables built by JDBCDictionaryUtility, sending one
 * SQL query per lookup. All instances share one static read-only, auto-commit connection opened on
 * first use. Only membership tests are supported, and size and get throw.
 */
package net.brirora.sreep.dictionary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;

public class JDBCSREquivalentsDictionary implements SREquivalentsDictionary {
	static final String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
	static final String databaseUser = "sreep";
	static final String databasePassword = "sreep";
	static final String databaseURL = "jdbc:derby:database";
	static Connection sharedConnection = null;
	String suffix;
	final static int tableBitSize = 51; //必ずJDBCDictionaryUtilityと合わせること!

	/**
	 * The first call fixes the connection for the whole JVM, and later calls return it even for
	 * other stages or suffixes.
	 */
	public static Connection getSharedConnection() throws Exception {
		if(sharedConnection == null) {
			Class.forName(driverClassName).newInstance();
			Properties properties = new Properties();
			properties.put("user", databaseUser);
			properties.put("password", databasePassword);

			sharedConnection = DriverManager.getConnection(databaseURL, properties);
			sharedConnection.setAutoCommit(true);
			sharedConnection.setReadOnly(true);
		}
		return sharedConnection;
	}

	Connection connection;

	int stage;
	ArrayList<Long> tables;

	public JDBCSREquivalentsDictionary(int stage, String suffix) throws Exception {
		this.stage = stage;
		this.suffix = suffix;

		connection = getSharedConnection();

		// Runs one lookup for a new configuration of this stage and ignores the answer. An
		// SQLException from preparing that query propagates out of the constructor.
		long liBitmap = new LICircuitConfiguration(stage).getLIBitmap();
		searchCircuit(liBitmap);
	}

	@Override
	public long size() throws SQLException {
		throw new RuntimeException("not supported!");
	}

	@Override
	public CircuitConfiguration get(long index) throws SQLException {
		throw new RuntimeException("not supported!");
	}

	ArrayList<Long> getTables() throws SQLException {
		// Reads the TOP table once, in ascending order, and caches the list for later calls.
		if(tables == null) {
			tables = new ArrayList<Long>();
			Statement stmt = connection.createStatement();
			ResultSet r = stmt.executeQuery("select high from SREEP.SRE"+stage+suffix+"_TOP order by high");
			while(r.next()) {
				tables.add(r.getLong(1));
			}
			stmt.close();
		}
		return tables;
	}

	PreparedStatement sortedRows(long table) throws SQLException {
		return connection.prepareStatement("select circuit from SREEP.SRE"+stage+suffix+"_"+table+" order by circuit");
	}

	@Override
	public Boolean isSREquivalent(CircuitConfiguration circuit) {
		LICircuitConfiguration c = (LICircuitConfiguration)circuit;
		try{
			return searchCircuit(c.getLIBitmap());
		} catch(SQLException e) {
			throw new RuntimeException(e);
		}
	}

	boolean searchCircuit(long liBitmap) throws SQLException {
		boolean exists = false;

		// Selects the table with the same shift as the importer, so a bitmap of (3L << 51) | 5 is
		// searched in the table ending in _3.
		long x = liBitmap >> tableBitSize;

		PreparedStatement searchCircuitStatement = connection.prepareStatement("select circuit from SREEP.SRE"+stage+suffix+"_"+ x +" where circuit=?");
		searchCircuitStatement.setLong(1, liBitmap);
		try	{
			// Errors while executing the query are swallowed and the lookup answers false, while
			// errors while preparing it, above, are thrown.
			ResultSet r = searchCircuitStatement.executeQuery();

			exists = r.next();

		} catch(Exception e) {
		}
		searchCircuitStatement.close();
		return exists;
	}
}
