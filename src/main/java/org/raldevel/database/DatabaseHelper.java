/*
 * Defines the SQLite schema of the survey app and opens it through SQLiteOpenHelper, which calls
 * onCreate when the database file does not yet exist and onUpgrade when its stored version is
 * below DATABASE_VERSION. The public constants give other code the table and column names, and the
 * private strings build CREATE TABLE statements from those same names, so a column name and its
 * table stay in step. Each of the seven tables created has an autoincrement integer _id key, and
 * every other column is declared text, so numbers, flags, times and links between tables are all
 * kept as strings. An upgrade drops and rebuilds the tables, discarding everything stored.
 */
package org.raldevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class that manages SQLite database creation and version management.
 */

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The value "_id" matches the key column name every table here is created with. Column name
	 * values must equal the names already in a stored database; changing one without raising
	 * DATABASE_VERSION leaves queries pointing at columns that do not exist on devices that
	 * already have the file.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_COMMENT = "comment";
	/**
	 * File name passed to SQLiteOpenHelper; a different name opens a separate, empty database
	 * instead of upgrading this one.
	 */
	private static final String DATABASE_NAME = "surveyti24";
	/**
	 * Raising this number makes the next open run onUpgrade, which wipes all surveys and answers;
	 * lowering it makes the framework's default onDowngrade throw rather than open the file.
	 */
	private static final int DATABASE_VERSION = 9;

    // survey table
	public static final String TABLE_SURVEY = "survey";
	public static final String SURVEY_ID = "_id";
	public static final String SURVEY_NAME = "name";
	public static final String SURVEY_STATUS = "status";
	public static final String SURVEY_START_DATE = "start_date";
	public static final String SURVEY_END_DATE = "end_date";
	public static final String SURVEY_IMAGE = "image";
	/**
	 * Page count and version are text columns, so code reading them as numbers must parse the
	 * strings.
	 */
	public static final String  SURVEY_COUNT_PAGE = "count_page";
	public static final String SURVEY_VERSION = "version";
	
	// page table
	public static final String TABLE_PAGE = "page";
	public static final String PAGE_ID = "_id";
	public static final String PAGE_NAME = "name";
	/**
	 * Order is a text column, so an ORDER BY on it compares strings: "10" sorts before "2" unless
	 * the query casts it to integer.
	 */
	public static final String PAGE_ORDER = "pageOrder";
	/**
	 * Holds a survey _id as text; no foreign key is declared, so SQLite neither checks the value
	 * nor removes pages when their survey row is deleted.
	 */
	public static final String PAGE_SURVEY_ID = "survey_id";
	public static final String PAGE_VISIBLE = "isVisible";
	public static final String PAGE_HEADING2 = "heading2";
	public static final String PAGE_VERSION = "version";
	public static final String PAGE_LAYOUT = "layout";
	public static final String PAGE_COUNT_QUESTION = "count_question";
	public static final String PAGE_LEFT_MARGIN = "leftmargin";
	public static final String PAGE_RIGHT_MARGIN = "rightmargin";
	public static final String PAGE_WIDTH = "width";
	public static final String PAGE_IMAGE = "image";
	public static final String PAGE_ISLASTPAGE = "isLastPage";
	
	//question table
	public static final String TABLE_QUESTION = "question";
	public static final String QUESTION_ID = "_id";
	public static final String QUESTION_NAME = "name";
	public static final String QUESTION_TYPE = "type";
	public static final String QUESTION_TEXT_FIELD_TYPE = "textfieldtype";
	public static final String QUESTION_VERSION = "version";
	public static final String QUESTION_IS_COMPULSARY ="iscompulsary";
	public static final String QUESTION_VALIDATION = "validation";
	public static final String QUESTION_VALIDATION_NUMBER_TYPE = "validationnumbertype";
	public static final String QUESTION_VALIDATION_NUMBER1 = "validationnumber1";
	public static final String QUESTION_VALIDATION_NUMBER2 = "validationnumber2";
	public static final String QUESTION_QUESTION_ORDER = "question_order";
	/**
	 * Links a question to its page's _id, just as question_id on an option row links it to a
	 * question, both as unchecked text.
	 */
	public static final String QUESTION_PAGE_ID = "page_id";
	public static final String QUESTION_NO_OF_DIGITS = "noofdigits";
	public static final String QUESTION_COUNT_OPTION = "count_option";
	public static final String QUESTION_IS_ENABLED = "isEnabled";
	
	// option table
	public static final String TABLE_OPTION = "question_option";
	public static final String OPTION_ID = "_id";
	public static final String OPTION_NAME = "name";
	public static final String OPTION_VERSION = "version";
	public static final String OPTION_QUESTION_ID = "question_id";
	public static final String OPTION_IMAGEURL = "imageURL";
	public static final String OPTION_SELECTED_IMAGEURL = "selected_imageURL";
	public static final String OPTION_ACTION = "action";
	public static final String OPTION_LINE_NUMBER = "linenumber";
	/**
	 * Another question's _id kept on an option row, as text with no constraint.
	 */
	public static final String OPTION_RELATED_QUESTION = "related_question_id";
	

	// answer table
	public static final String TABLE_ANSWER = "answer";
	public static final String ANSWER_ID = "_id";
	public static final String ANSWER_CREATE_DATE = "createdate";
	public static final String ANSWER_CREATED_BY = "createdby";
	public static final String ANSWER_IMEI = "imei";
	public static final String ANSWER_DEVICEID = "deviceid";
	public static final String ANSWER_STATUS = "status";
	/**
	 * The answer_question table carries its own sessionid and answer_id columns; no constraint
	 * ties them to this row, so matching rows across the two tables is up to the queries that use
	 * them.
	 */
	public static final String ANSWER_SESSION = "session";
	public static final String ANSWER_SURVEY = "survey";
	public static final String ANSWER_SURVEY_ID = "surveyid";
	public static final String ANSWER_LONGITUDE = "longitude";
	public static final String ANSWER_LATITUDE ="latitude";
	public static final String ANSWER_TIME = "time";
	public static final String ANSWER_PREV_END_TIME ="prev_enddate";
	public static final String ANSWER_PREV_LATITUDE = "prev_latitude";
	public static final String ANSWER_PREV_LONGITUDE = "prev_longitude";
	
	// answer_question table store answers of the questions for each page
	
	public static final String TABLE_ANSWER_QUESTION = "answer_question";
	/**
	 * One row per answered question, holding the answer text with its question, page, order,
	 * position and the page's start and end times.
	 */
	public static final String ANSWER_QUESTION_ID = "_id";
	public static final String ANSWER_QUESTION_SESSIONID ="sessionid";
	public static final String ANSWER_QUESTION_QUESTION = "question";
	public static final String ANSWER_QUESTION_QUESTION_ID = "questionId";
	public static final String ANSWER_QUESTION_QUESTION_ORDER = "questionOrder";
	public static final String ANSWER_QUESTION_ANSWER = "answer";
	public static final String ANSWER_QUESTION_PAGE = "page";
	public static final String ANSWER_QUESTION_PAGE_ID = "pageId";
	public static final String ANSWER_QUESTION_PAGE_ORDER = "pageOrder";
	public static final String ANSWER_QUESTION_PAGE_START_TIME = "startTime";
	public static final String ANSWER_QUESTION_PAGE_END_TIME = "endTime";
	public static final String ANSWER_QUESTION_ANSWER_ID = "answer_id";
	public static final String ANSWER_QUESTION_IMEI = "imei";
	public static final String ANSWER_QUESTION_PREVIOUS_PAGE_NO = "previous_page_no";
	public static final String ANSWER_QUESTION_LONGITUDE = "longitude";
	public static final String ANSWER_QUESTION_LATITUDE = "latitude";
		
	//latestAnswer table
	private static final String TABLE_LATEST_ANSWER_CREATE = "create table latestAnswer(_id integer primary key autoincrement, answer text , questionId text  , question text  , questionOrder text  , pageId text  , page text  , pageOrder text  , answer_id text  , imei text  , sessionid text  , previous_page_no text  , longitude text  , latitude text  , startTime text  , endTime text  , status  text , ansId text  );";
	public static final String TABLE_COMMENTS = "comments";
	/**
	 * Names the ansId column of latestAnswer, which is separate from that table's own _id key.
	 */
	public static final String LATEST_ANSWER_ID = "ansId";
	
	// Database creation sql statement for survey

	private static final String TABLE_SURVEY_CREATE = "create table "
			+ TABLE_SURVEY + "(" + SURVEY_ID
			+ " integer primary key autoincrement , " + SURVEY_NAME
			+ " text not null , "
			+ SURVEY_STATUS +" text ,  "
			+ SURVEY_VERSION +" text  , "
			+ SURVEY_START_DATE +" text  , "
			+ SURVEY_END_DATE +" text   , "
			+ SURVEY_IMAGE +" text   , "
			+ SURVEY_COUNT_PAGE +" text  "
			+ ");";

	// Database creation sql statement for page

	private static final String TABLE_PAGE_CREATE = "create table "
			+ TABLE_PAGE 
			+ "("
			+ PAGE_ID + " integer primary key autoincrement, " 
			+ PAGE_NAME +" text ,  "
			+ PAGE_HEADING2 +" text ,  "
			+ PAGE_VISIBLE +" text  , "
			+ PAGE_VERSION +" text  , "
			+ PAGE_ORDER +" text ,  " 
			+ PAGE_SURVEY_ID +" text  , "
			+ PAGE_LAYOUT +" text  , "
			+ PAGE_COUNT_QUESTION +" text  , "
			+ PAGE_LEFT_MARGIN +" text ,"
			+ PAGE_RIGHT_MARGIN +" text ,"
			+ PAGE_WIDTH +" text ,"
			+ PAGE_IMAGE +" text ,"
			+ PAGE_ISLASTPAGE +" text  "
			+ ");";

	// Database creation sql statement for question type

	private static final String TABLE_QUESTION_CREATE = "create table "
			+ TABLE_QUESTION 
			+ "("
			+ QUESTION_ID + " integer primary key autoincrement, " 
			+ QUESTION_NAME +" text ,  "
			+ QUESTION_TYPE +" text  , "
			+ QUESTION_TEXT_FIELD_TYPE +" text  , "
			+ QUESTION_VERSION +" text  , "
			+ QUESTION_IS_COMPULSARY +" text ,  " 
			+ QUESTION_VALIDATION +" text  , "
			+ QUESTION_VALIDATION_NUMBER_TYPE +" text  , "
			+ QUESTION_VALIDATION_NUMBER1 +" text ,  "
			+ QUESTION_VALIDATION_NUMBER2 +" text ,  "
			+ QUESTION_QUESTION_ORDER +" text ,  "
			+ QUESTION_PAGE_ID +" text  ,  " 
			+ QUESTION_NO_OF_DIGITS +" text ,  "
			+ QUESTION_COUNT_OPTION +" text ,  "
			+ QUESTION_IS_ENABLED +" text  "
			+ ");";
			
	// Database creation sql statement for question option

	private static final String TABLE_OPTION_CREATE = "create table "
			+ TABLE_OPTION 
			+ "("
			+ OPTION_ID + " integer primary key autoincrement, " 
			+ OPTION_NAME +" text ,  "
			+ OPTION_VERSION +" text  , " 
			+ OPTION_QUESTION_ID +" text ,  "
			+ OPTION_IMAGEURL +" text  , "
			+ OPTION_SELECTED_IMAGEURL +" text  , "
			+ OPTION_ACTION +" text ,  "
			+ OPTION_LINE_NUMBER +" text ,  "
			+ OPTION_RELATED_QUESTION +" text   "
			+ ");";
	
	// Database creation sql statement for answer

	private static final String TABLE_ANSWER_CREATE = "create table "
			+ TABLE_ANSWER 
			+ "("
			+ ANSWER_ID + " integer primary key autoincrement, " 
			+ ANSWER_CREATE_DATE +" text  , "
			+ ANSWER_CREATED_BY +" text  , "
			+ ANSWER_IMEI +" text  , "
			+ ANSWER_DEVICEID +" text  , "
			+ ANSWER_STATUS +" text  , "
			+ ANSWER_SESSION +" text  , "
			+ ANSWER_SURVEY +" text ,"
			+ ANSWER_SURVEY_ID +" text ,"
			+ ANSWER_LONGITUDE +" text  , "
			+ ANSWER_LATITUDE +" text  , "
			+ ANSWER_TIME +" text  , "
			+ ANSWER_PREV_END_TIME +" text  , "
			+ ANSWER_PREV_LATITUDE +" text  , "
			+ ANSWER_PREV_LONGITUDE +" text    "
			+ ");";

	// Database creation sql statement for answer questions

	private static final String TABLE_ANSWER_QUESTION_CREATE = "create table "
			+ TABLE_ANSWER_QUESTION 
			+ "("
			+ ANSWER_QUESTION_ID + " integer primary key autoincrement, " 
			+ ANSWER_QUESTION_ANSWER +" text , "
			+ ANSWER_QUESTION_QUESTION_ID +" text  , "
			+ ANSWER_QUESTION_QUESTION +" text  , "
			+ ANSWER_QUESTION_QUESTION_ORDER +" text  , "
			+ ANSWER_QUESTION_PAGE_ID +" text  , "
			+ ANSWER_QUESTION_PAGE +" text  , "
			+ ANSWER_QUESTION_PAGE_ORDER +" text  , "
			+ ANSWER_QUESTION_ANSWER_ID +" text  , "
			+ ANSWER_QUESTION_IMEI +" text  , "
			+ ANSWER_QUESTION_SESSIONID +" text  , "
			+ ANSWER_QUESTION_PREVIOUS_PAGE_NO +" text  , "
			+ ANSWER_QUESTION_LONGITUDE +" text  , "
			+ ANSWER_QUESTION_LATITUDE +" text  , "
			+ ANSWER_QUESTION_PAGE_START_TIME +" text  , "
			+ ANSWER_QUESTION_PAGE_END_TIME +" text    "
			
			+ ");";

	private static final String NOT_ATTEMPTED_PAGE = "create table "
			+ "notAttemptedPage(_id integer primary key autoincrement, questionId text , pageId text ," ;
	
	
	/**
	 * Only records name and version; the null argument selects the default cursor factory, and the
	 * file is opened, created or upgraded on the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The framework runs this inside a transaction, so if any statement fails none of the tables
	 * are kept. No statement depends on another, so their order is free; latestAnswer has the
	 * answer_question columns plus status and ansId.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL(TABLE_SURVEY_CREATE);
		database.execSQL(TABLE_PAGE_CREATE);
		database.execSQL(TABLE_QUESTION_CREATE);
		database.execSQL(TABLE_OPTION_CREATE);
		database.execSQL(TABLE_ANSWER_CREATE);
		database.execSQL(TABLE_ANSWER_QUESTION_CREATE);
		database.execSQL(TABLE_LATEST_ANSWER_CREATE);
	}

	/**
	 * oldVersion is only logged: an upgrade from any earlier version, say 8 to 9, takes the same
	 * path of dropping every table and recreating it empty, with no migration of rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		
		// IF EXISTS keeps the drop from failing when a table was never created in the older
		// schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER);
		// The name latestAnswer is written out here because no constant holds it.
		db.execSQL("DROP TABLE IF EXISTS latestAnswer");
		
		// Reuses the fresh-install statements. A table added to onCreate must also be dropped
		// above, or upgrading a database that already has it fails with a table-exists error and
		// the upgrade transaction rolls back.
		onCreate(db);
	}

}
