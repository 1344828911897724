/*
 * Loads circuits into an embedded Derby database, splitting them over many tables by the top 13
 * bits of each circuit's LI bitmap. A TOP table records partition values as their tables are
 * created. importCircuit first consults a per-partition cache of insert statements, then TOP, and
 * creates the partition table on first use. The connection runs with auto-commit off, so rows are
 * committed only by flush, close or the table-creation methods. The TOP table, built by the create
 * command, must exist before importCircuit runs.
 */
package net.brirora.sreep.dictionary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import net.brirora.sreep.circuit.CircuitConfiguration;
import net.brirora.sreep.circuit.LICircuitConfiguration;
import net.brirora.sreep.circuit.StandardCircuitConfiguration;

/**
 * SRE辞書をDerby Embedded DBに追加するユーティリティ
 * @pre 最初にcreateでTOPテーブルを作っておく。
 * その後importでSRE辞書を読み込む。
 */
public class JDBCDictionaryUtility extends DictionaryUtility {
	static final String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";
	static final String databaseUser = "sreep";
	static final String databasePassword = "sreep";
	/**
	 * create=true makes Derby create the database on first connect instead of failing.
	 */
	static final String databaseURLForWrite = "jdbc:derby:database;create=true";

	int size;
	String suffix;

	Connection connection;
	PreparedStatement searchTopStatement;
	PreparedStatement insertStatement;

	/**
	 * Bitmaps are partitioned by bitmap >> 51, and JDBCSREquivalentsDictionary uses the same shift
	 * to pick the table it searches.
	 */
	final int tableBitSize = 51;
	final long tableSize = 1 << 19; // 2^19

	public JDBCDictionaryUtility(int size, String suffix) throws Exception {
		this.size = size;
		this.suffix = suffix;

		// データベースへの接続

		Class.forName(driverClassName).newInstance();
		Properties properties = new Properties();
		properties.put("user", databaseUser);
		properties.put("password", databasePassword);

		connection = DriverManager.getConnection(databaseURLForWrite, properties);
		connection.setAutoCommit(false);
		time = System.currentTimeMillis();
	}

	@Override
	public void close() throws SQLException {
		if(connection != null) {
			connection.commit();
			connection.close();
		}
	}
	long time;
	@Override
	public void flush() throws SQLException {
		// Commits on every call, but prints elapsed time only when the inherited total is a
		// multiple of 100000.
		connection.commit();
		if(total % 100000 == 0) {
			System.out.println(total + " " + (System.currentTimeMillis() - time) + "ms");
		}
	}

	String getTableNameFromSize(String part) {
		// With size 6, suffix LF2LF and part TOP this gives SREEP.SRE6LF2LF_TOP, and partition 3
		// gives SREEP.SRE6LF2LF_3.
		return "SREEP.SRE" + size + suffix + "_" + part;
	}

	void createTopTable() {
		try {
			Statement statement = connection.createStatement();

			//第1キーを作成する。
			String name = getTableNameFromSize("TOP");
				String query = "create table " + name + "(high bigint primary key not null)";
				statement.executeUpdate(query);
				connection.commit();

			statement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	long tableCount = 0;
	void createTable(long part) {
		try {
			Statement statement = connection.createStatement();

			//第1キーを作成する。
			String name = getTableNameFromSize(Long.toString(part));
				String query = "create table " + name + "(circuit bigint primary key not null)";
				statement.executeUpdate(query);
				connection.commit();

			statement.close();

			// The TOP insert is prepared once and reused for every new partition.
			if(insertStatement == null) {
				insertStatement = connection.prepareStatement("insert into " + getTableNameFromSize("TOP") + " values (?)");
			}
			insertStatement.setLong(1, part);
			insertStatement.execute();
			System.out.println("table created "+ (++tableCount) + " " + part);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	void createIndex() {
	}

	HashMap<Long, PreparedStatement> insertStatementCache = new HashMap<Long, PreparedStatement>();

	@Override
	public void importCircuit(CircuitConfiguration circuit) throws SQLException {
		LICircuitConfiguration c = (LICircuitConfiguration)circuit;
		long bitmap = c.getLIBitmap();
		// The arithmetic shift keeps the top 13 bits with their sign, so a bitmap of (3L << 51) |
		// 5 lands in partition 3.
		long high = bitmap >> tableBitSize;

		Long highLong = high;
		// A cache hit skips both the TOP lookup and the statement preparation.
		PreparedStatement stmt =insertStatementCache.get(highLong);
		if(stmt == null) {

			if(searchTopStatement == null) {
				searchTopStatement = connection.prepareStatement("select high from " + getTableNameFromSize("TOP") + " where high=?");
			}
			searchTopStatement.setLong(1, high);
			ResultSet res = searchTopStatement.executeQuery();
			if(!res.next()) {
				//表が存在しないので作成する
				createTable(high);
			}
			stmt = connection.prepareStatement("insert into " + getTableNameFromSize(highLong.toString()) + " values (?)");
			insertStatementCache.put(highLong, stmt);
		}
		stmt.setLong(1, bitmap);
		// A bitmap already present violates the primary key, and the SQLException reaches the
		// caller.
		stmt.execute();
	}

	public static void main(String[] args) {
		process("create", 6, "LF2LF", null);
		process("import", 6, "LF2LF", "dictionary/SRE6LF2LF");
	}

	public static void process(String command, int stage, String suffix, String filename) {

		try {

		JDBCDictionaryUtility dictionary = new JDBCDictionaryUtility(stage, suffix);

		// Commands are tested one by one. An unknown command only opens and closes the database,
		// and close commits.
		if(command.equals("create")) {
			dictionary.createTopTable();
		}

		if(command.equals("import")) {
			dictionary.importDict(stage, filename);
		}

		if(command.equals("importXML")) {
			dictionary.importSREResult(filename);
		}

		if(command.equals("importSR")) {
			dictionary.importCircuit(StandardCircuitConfiguration.createImmutable(stage));
		}



		if(command.equals("index")) {
			dictionary.createIndex();
		}

		dictionary.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
