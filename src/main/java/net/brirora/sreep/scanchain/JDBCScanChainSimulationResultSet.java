/*
 * Stores scan chain configurations in an embedded Derby table, one database and table per stage
 * and FF count, and keeps their differential output groups in an in-memory map. The constructor
 * either creates the database and table, or opens an existing one and rebuilds one group per
 * stored diffgroup from a representative row, running dummy estimation for each. add computes a
 * chain's group key, registers the group if it is new, tags the chain with it and inserts a row
 * unless the chain string is already stored. Groups hold only their name, outputs and estimates;
 * their members are re-read from the table on every getMembers call.
 */
package net.brirora.sreep.scanchain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.brirora.sreep.Constants;
import net.brirora.sreep.analysis.AnalyzerManager;
import net.brirora.sreep.scanchain.analysis.ScanChainAnalyzerManager;

/**
 * Used for analyze tasks.
 * This class puts scan chains and their differential groups into a database.
 */
public class JDBCScanChainSimulationResultSet extends ScanChainSimulationResultSet {

	/**
	 * Loaded by name in the constructor so DriverManager can open the embedded database.
	 */
	static final String driverClassName = "org.apache.derby.jdbc.EmbeddedDriver";

	static final String databaseUser = "sreep";

	static final String databasePassword = "sreep";

	/**
	 * Circuit size; it selects the database file, the table name and the shared AnalyzerManager.
	 */
	int stage;

	/**
	 * Passed to StandardScanChainConfiguration whenever a stored scan chain string is parsed back.
	 */
	int usedFFCount;

	String suffix;

	Connection connection;

	String databaseURL;

	String tableName;

	/**
	 * Prepared on the first add and reused for every later lookup.
	 */
	PreparedStatement searchStatement;

	PreparedStatement insertStatement;

	/**
	 * Prepared lazily by the first getMembers() of any group and shared by all groups; the group
	 * name is rebound before each run.
	 */
	public PreparedStatement searchByDiffgroupStatement;

	AnalyzerManager analysis;

	/**
	 * 
	 * @param stage circuit size
	 * @param usedFFCount the number of FF used for a scan chain
	 * @param readExistingTable read the existing table instead of creating a new one
	 * @throws Exception if the existing table cannot be read
	 */
	public JDBCScanChainSimulationResultSet(int stage, int usedFFCount, boolean readExistingTable)
			throws Exception {
		super();
		this.stage = stage;
		this.usedFFCount = usedFFCount;
		this.analysis = AnalyzerManager.getSharedInstance(stage);
		// For stage 4 and usedFFCount 3 this gives "jdbc:derby:scanchainmap4.3.derby";
		// ";create=true" is added only for a new set, so reading needs an existing database.
		this.databaseURL = "jdbc:derby:scanchainmap" + stage + '.' + usedFFCount + ".derby";
		if ( ! readExistingTable ) {
			databaseURL += ";create=true";
		}

		// Same example gives table SCSRESULT_SRE4_3.
		tableName = "SCSRESULT_SRE" + stage + "_" + usedFFCount;

		Class.forName(driverClassName).newInstance();

		Properties properties = new Properties();
		properties.put("user", databaseUser);
		properties.put("password", databasePassword);

		connection = DriverManager.getConnection(databaseURL, properties);
		connection.setAutoCommit(true);

		if ( readExistingTable ) {
			// On failure the connection is closed and cleared before throwing, so no usable object
			// escapes.
			if ( ! readTable() ) {
				close();
				connection = null;
				throw new Exception("Table not found.");
			}
		} else {
			createTable();
		}
	}

	public void close() throws SQLException {
		if ( connection != null ) {
			connection.commit();
			connection.close();
		}
	}

	public void flush() throws SQLException {
		connection.commit();
	}

	/**
	 * The scanchain column is the primary key and holds up to 300 characters; SQL errors, such as
	 * the table already existing, are only printed, so the constructor still succeeds.
	 */
	void createTable() {
		try {
			Statement statement = connection.createStatement();
			String query = "create table "
					+ tableName
					+ " (scanchain varchar(300) primary key not null, diffgroup varchar(300), srclass varchar(15))";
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

	boolean readTable() {
		try {
			ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager
					.getSharedInstance(stage);

			// Rows are numbered in a subquery so a single row can be fetched by its number.
			PreparedStatement selectByRowNumber = connection.prepareStatement(
					"select * from ( select ROW_NUMBER() OVER() as rownum, " + tableName + ".* from " + tableName +
					") as tmp where rownum=?");

			// one representative row (the first one) for each differential group
			PreparedStatement s = connection.prepareStatement(
					"select diffgroup, MIN(rownum) from ( select ROW_NUMBER() OVER() as rownum, " + tableName + ".* from " + tableName +
					") as tmp group by diffgroup");
			// Each result row is one diffgroup with the smallest row number among its rows.
			ResultSet result = s.executeQuery();

			while ( result.next() ) {
				String diffGroup = result.getString(1);
				int rowIndex = result.getInt(2);
				selectByRowNumber.setInt(1, rowIndex);
				ResultSet resultOne = selectByRowNumber.executeQuery();
				// The number comes from the same table, so a matching row is expected.
				resultOne.next();
				String scanchainString = resultOne.getString("scanchain");
				resultOne.close();
				StandardScanChainConfiguration scanChain = new StandardScanChainConfiguration(
						scanchainString, usedFFCount);
				ScanChainSimulator simulator = new ScanChainSimulator(scanChain
						.getCircuitConfiguration());

				// Tags the chain with its stored group name before outputs and dummies are
				// computed for it.
				scanChain.putCircuitInfo("differentialGroupName", diffGroup);

				// Group outputs come from this one representative; the other rows stay in the
				// table.
				addDifferentialOutputGroup(diffGroup, 
						analyzerManager.calcDifferentialOutputs(scanChain));

				simulator.estimateDummies(this, scanChain);
			}
			result.close();
			s.close();
			selectByRowNumber.close();

			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	void createIndex() {
	}

	@Override
	public void add(ScanChainConfiguration scanChain) {
		try {
			// Uses the chain's own circuit size rather than the stage field.
			ScanChainAnalyzerManager analyzerManager = ScanChainAnalyzerManager.getSharedInstance(scanChain.getCircuitConfiguration().getSize());

			String key = analyzerManager.calcDifferentialGroup(scanChain);
			DifferentialOutputGroup group = getDifferentialOutputGroup(key);
			// Only the first chain with a given key creates the group; later ones reuse it.
			if ( group == null ) {
				String[] differentialOutputArray = analyzerManager.calcDifferentialOutputs(scanChain);
				group = addDifferentialOutputGroup(key, differentialOutputArray);
			}
			// Tagging happens before the duplicate check, so an already stored chain is still
			// tagged but not inserted again.
			group.addMember(scanChain);

			String scanChainString = scanChain.toString();

			if ( searchStatement == null ) {
				searchStatement = connection.prepareStatement(
					"select scanchain from " + tableName + " where scanchain=?");
			}
			
			searchStatement.setString(1, scanChainString);
			ResultSet result = searchStatement.executeQuery();
			// An existing row with the same string means the chain is already stored; returning
			// avoids a primary key violation.
			if ( result.next() ) {
				return;
			}

			if ( insertStatement == null ) {
				insertStatement = connection.prepareStatement(
					"insert into " + tableName + " values (?,?,?)");
			}
			insertStatement.setString(1, scanChainString);
			insertStatement.setString(2, key);
			// The stored class name is what getMembers(srClasses) filters on.
			insertStatement.setString(3, analysis.analyzeESRClass(scanChain.getCircuitConfiguration()).getClassName());
			insertStatement.execute();
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked because this override declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected DifferentialOutputGroup addDifferentialOutputGroup(String key,
			String[] differentialOutputArray) {

		DifferentialOutputGroup value = new JDBCDifferentialOutputGroup(key,
				differentialOutputArray);
		// A second group with the same key replaces the first.
		groups.put(key, value);
		return value;
	}

	@Override
	public DifferentialOutputGroup getDifferentialOutputGroup(String key) {
		return groups.get(key);
	}

	/**
	 * Keyed by the diffgroup string that add also writes to the table.
	 */
	Map<String, DifferentialOutputGroup> groups = new HashMap<String, DifferentialOutputGroup>();

	public class JDBCDifferentialOutputGroup extends DifferentialOutputGroup {

		String differentialGroupName;

		String[] differentialOutputs;

		/**
		 * Holder for values set from outside; null until a setter runs.
		 */
		String estimatedDummies;
		
		private int[] estimatedDummiesAsLF2SR;

		private int[] estimatedDummiesAsLFSR;

		public JDBCDifferentialOutputGroup(String differentialGroupName,
				String[] differentialOutputs) {
			this.differentialGroupName = differentialGroupName;
			this.differentialOutputs = differentialOutputs;
		}

		@Override
		public String[] getDifferentialOutputs() {
			return differentialOutputs;
		}

		@Override
		public void addMember(ScanChainConfiguration s) {
			// Only tags the chain; the row itself is written by the outer add.
			s.putCircuitInfo("differentialGroup", this);
			s.putCircuitInfo("differentialGroupName", this.differentialGroupName);
		}

		@Override
		public List<ScanChainConfiguration> getMembers() {
			try {
				if ( searchByDiffgroupStatement == null ) {
					searchByDiffgroupStatement = connection.prepareStatement(
							"select scanchain from " + tableName + " where diffgroup=?");
				}

				searchByDiffgroupStatement.setString(1, differentialGroupName);
				ResultSet result = searchByDiffgroupStatement.executeQuery();
				
				ArrayList<ScanChainConfiguration> members = new ArrayList<ScanChainConfiguration>();
				while ( result.next() ) {
					// Each call builds new configuration objects from the stored strings.
					StandardScanChainConfiguration s = new StandardScanChainConfiguration(
							result.getString(1), usedFFCount);
					s.putCircuitInfo("differentialGroup", this);
					s.putCircuitInfo("differentialGroupName", this.differentialGroupName);
					members.add(s);
				}
				return members;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		public List<ScanChainConfiguration> getMembers(Constants.SRClass[] srClasses) {
			try {
				// ALL is only checked in the first slot and then ignores the rest; the array must
				// not be empty.
				if ( srClasses[0].equals(Constants.SRClass.ALL) ) {
					return getMembers();
				}
				StringBuffer query = new StringBuffer("select scanchain from ");
				query.append(tableName);
				// For classes A and B the clause reads "diffgroup=? AND ( srclass = 'A' OR srclass
				// = 'B' )"; class names go into the SQL text and only the group name is bound.
				query.append(" where diffgroup=? AND ( srclass = '");
				query.append(srClasses[0].getClassName());
				query.append("'");
				for ( int i = 1; i < srClasses.length; i++ ) {
					query.append(" OR srclass = '");
					query.append(srClasses[i].getClassName());
					query.append("'");
				}
				query.append(" )");
				PreparedStatement statement = connection.prepareStatement(
						query.toString());

				statement.setString(1, differentialGroupName);
				ResultSet result = statement.executeQuery();
				
				ArrayList<ScanChainConfiguration> members = new ArrayList<ScanChainConfiguration>();
				while ( result.next() ) {
					StandardScanChainConfiguration s = new StandardScanChainConfiguration(
							result.getString(1), usedFFCount);
					s.putCircuitInfo("differentialGroup", this);
					s.putCircuitInfo("differentialGroupName", this.differentialGroupName);
					members.add(s);
				}
				// Built per call because the class list varies, so it is closed here rather than
				// cached.
				statement.close();
				return members;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getEstimatedDummies() {
			return estimatedDummies;
		}

		@Override
		public void setEstimatedDummies(String value) {
			this.estimatedDummies = value;
		}

		@Override
		public int[] getEstimatedDummiesAsLF2SR() {
			return estimatedDummiesAsLF2SR;
		}

		@Override
		public void setEstimatedDummiesAsLF2SR(int[] estimatedDummiesAsLF2SR) {
			this.estimatedDummiesAsLF2SR = estimatedDummiesAsLF2SR;
		}

		@Override
		public int[] getEstimatedDummiesAsLFSR() {
			return estimatedDummiesAsLFSR;
		}

		@Override
		public void setEstimatedDummiesAsLFSR(int[] estimatedDummiesAsLFSR) {
			this.estimatedDummiesAsLFSR = estimatedDummiesAsLFSR;
		}
	}

	@Override
	public Set<String> getDifferentialOutputGroupKeySet() {
		// Returns the map's own key set, so later adds show up in it.
		return groups.keySet();
	}

}
