/*
 * Builds and versions the SQLite file "study.db" through the SQLiteOpenHelper lifecycle.
 * getInstance hands out one shared helper, and StudyProvider and StudyDatabaseManager both reach
 * the database through it. The framework calls onCreate the first time the file is opened: it
 * creates eight tables, then seeds the class, book_type and learningplan tables. The framework
 * calls onUpgrade when the file's stored version is below DATABASE_VERSION; onUpgrade adds the
 * book columns that versions 3 and 4 introduced.
 */
package com.dravanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StudyDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set lazily by getInstance and kept for the life of the process.
	 */
	private static StudyDatabaseHelper instance= null;

	/**
	 * Raising this makes the framework run onUpgrade on existing files that carry the older
	 * number. A fresh install runs only onCreate, whose book table already has typeID and modID.
	 * So onCreate and onUpgrade must yield the same columns.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * 生成单例实例
	 * 
	 * @param context Context
	 * @return 数据库处理类实例
	 */
	public static StudyDatabaseHelper getInstance(Context context) {
		// Only the first call constructs. Later calls return that instance whatever context they
		// pass.
		if (null == instance) {
			instance = new StudyDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Calling this constructor directly makes a second helper over the same file, separate from
	 * the one getInstance shares.
	 */
	public StudyDatabaseHelper(Context context) {
		super(context, "study.db", null, DATABASE_VERSION);
	}
	
	private static final char []keyChars = "YOUR_KEY_CHARS".toCharArray();
    public static String accessCode = "YOUR_ACCESS_CODE";

    public static String zeroValue = "0";
    public static String appKey = "YOUR_APP_KEY";
    public static String encodedLabel = "%E8%94%B5%E9%AD%ED";
    
	// 用户信息表
	private void createUserInfoTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
                												"name TEXT," + 
                												" class INTEGER," + 
                												"school TEXT," + 
                												"mail TEXT," + 
                												"pw TEXT);");
	}
	// 课程资源
	private void createDownloadTable(SQLiteDatabase db) {
		// title is unique with ON CONFLICT REPLACE. Inserting a title that is already present
		// deletes the old row and inserts the new one, with a new _id. Columns the insert leaves
		// out return to their defaults, so isfinished goes back to 0. completeposite has no
		// declared type, so SQLite keeps each value in whatever type it is given.
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                         "title TEXT UNIQUE ON CONFLICT REPLACE,"+
                                         "url TEXT,"+
                                         "posite INTEGER ,"+
                                         "completeposite ,"+
                                         "size INTEGER DEFAULT (0),"+
                                         "isenabled INTEGER DEFAULT (0),"+
                                         "isfinished INTEGER DEFAULT (0),"+
                                         "isupdata INTEGER DEFAULT (0));");
	}
	// 系统配置表
	private void createSystemCfgTable(SQLiteDatabase db) {
		// mac is unique with REPLACE, so the table holds at most one row per mac value, and a
		// repeat insert overwrites that row.
		db.execSQL("CREATE TABLE systemcfg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                          "mac TEXT UNIQUE ON CONFLICT REPLACE,"+
                                          "ip TEXT,"+
                                          "enabletime INTEGER,"+
                                          "studytime INTEGER,"+
                                          "resettime INTEGER);");
	}
	// 学习计划
	private void createLearningPlanTable(SQLiteDatabase db) {
		// week is unique with REPLACE, so writing an existing week value replaces that slot's row
		// rather than adding a new one.
		db.execSQL("CREATE TABLE learningplan (_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                             "week TEXT UNIQUE ON CONFLICT REPLACE," +
                                             "time TEXT,"+
                                             "name TEXT, "+
                                             "alreadylearn INTEGER DEFAULT (0));");
	}
	// 班级表
	private void createClassTable(SQLiteDatabase db) {
		// type is an INTEGER PRIMARY KEY without AUTOINCREMENT, which makes it the rowid, and
		// callers must supply it, as insertClassRows does with 0 to 4.
		db.execSQL("CREATE TABLE class (type INTEGER PRIMARY KEY," +
                                      "name TEXT );");
	}
    // 书籍表
	private void createBookTable(SQLiteDatabase db) {
		// New rows start with has_sound and is_auto at 1, typeID and modID at -1, and isdownload,
		// isupdata and openmethod at 0. The index on (name, class) serves lookups by name or by
		// name and class, but not by class alone.
		db.execSQL("CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                     "name TEXT ,"+
                                     "path TEXT ,"+
                                     "isdownload INTEGER DEFAULT (0),"+
                                     "type TEXT , "+
                                     "subtype TEXT , "+
                                     "class INTEGER , "+
                                     "time TEXT ,"+
                                     "size INTEGER ,"+
                                     "has_sound INTEGER DEFAULT (1),"+
                                     "is_auto INTEGER DEFAULT (1),"+
                                     "language_id INTEGER ,"+
                                     "isupdata INTEGER DEFAULT (0),"+
                                     "openmethod INTEGER DEFAULT (0),"+
                                     "typeID INTEGER DEFAULT (-1),"+
                                     "modID INTEGER DEFAULT (-1));");
        // 建立索引
        String bookinfoIndex1= "CREATE INDEX bookinfoIndex1 ON book (name,class);";
        db.execSQL(bookinfoIndex1);
	}
    // 书籍类型表
    private void createBookTypeTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_type (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                          "sub_index INTEGER ,"+
                                          "main_index INTEGER ,"+
                                          "name TEXT );");
        /*
         main_index 为所属大类的 sub_index，顶层类型为 -1
         */
    }
    // 学习历史
    private void createStudyHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE studyhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                             "date TEXT ,"+
                                             "time TEXT ,"+
                                             "name TEXT ,"+
                                             "count INTEGER);");
    }

    private void insertClassRows(SQLiteDatabase db)  {
		// The column's integer affinity stores the quoted '0' as the integer 0. Running these
		// inserts again on the same table would throw on duplicate keys, so they belong only in
		// onCreate.
		db.execSQL("INSERT INTO class VALUES ('0', '托班');");
		db.execSQL("INSERT INTO class VALUES ('1', '小班');");
		db.execSQL("INSERT INTO class VALUES ('2', '中班');");
		db.execSQL("INSERT INTO class VALUES ('3', '大班');");
		db.execSQL("INSERT INTO class VALUES ('4', '大大班');");
	}
    
    private void insertBookTypeRows(SQLiteDatabase db)  {
        // 21 rows in all: sub_index 0 is the only parent, with children 1 to 5, and 6 to 20 are
        // top-level entries with no children.
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('0','-1', '启蒙认知');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('1','0', '动物世界');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('2','0', '植物王国');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('3','0', '天文地理');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('4','0', '军事武器');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('5','0', '更多认知');");
        
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('6','-1', '艺术乐园');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('7','-1', '益智游戏');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('8','-1', '趣味语文');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('9','-1', '阶梯数学');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('10','-1', '快乐英语');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('11','-1', '快乐单词');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('12','-1', '国学经典');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('13','-1', '经典儿歌');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('14','-1', '睡前故事');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('15','-1', '成语故事');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('16','-1', '寓言故事');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('17','-1', '情商故事');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('18','-1', '逆商故事');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('19','-1', '习惯培养');");
        db.execSQL("INSERT INTO book_type(sub_index,main_index,name) VALUES ('20','-1', '安全常识');");
    }

    /**
     * Seeds 42 rows, one for each day and time slot, where week = slot × 7 + day. Day 0 is Sunday
     * and day 6 is Saturday, as the comments mark. Slots 0 to 5 run from 07:00~08:00 through
     * 20:00~22:00. For example, week 9 = 1 × 7 + 2 is the third day in the 08:00~12:00 slot. name
     * starts empty, and alreadylearn takes its default of 0.
     */
    private void insertLearningPlanRows(SQLiteDatabase db) {
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('0', '07:00~08:00','');");//星期日 早 8 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('1', '07:00~08:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('2', '07:00~08:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('3', '07:00~08:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('4', '07:00~08:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('5', '07:00~08:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('6', '07:00~08:00','');");//星期六 早 8 : 0
		
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('7', '08:00~12:00','');");//星期日 上 12 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('8', '08:00~12:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('9', '08:00~12:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('10', '08:00~12:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('11', '08:00~12:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('12', '08:00~12:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('13', '08:00~12:00','');");//星期六 上 12 : 0
		
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('14', '12:00~14:00','');");//星期日 中 14 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('15', '12:00~14:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('16', '12:00~14:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('17', '12:00~14:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('18', '12:00~14:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('19', '12:00~14:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('20', '12:00~14:00','');");//星期六 中 14 : 0
		
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('21', '14:00~18:00','');");//星期日 下 18 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('22', '14:00~18:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('23', '14:00~18:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('24', '14:00~18:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('25', '14:00~18:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('26', '14:00~18:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('27', '14:00~18:00','');");//星期六 下 18 : 0
		
		
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('28', '18:00~20:00','');");//星期日 晚 20 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('29', '18:00~20:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('30', '18:00~20:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('31', '18:00~20:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('32', '18:00~20:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('33', '18:00~20:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('34', '18:00~20:00','');");//星期六 晚 20 : 0
		
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('35', '20:00~22:00','');");//星期日 晚 22 : 0
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('36', '20:00~22:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('37', '20:00~22:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('38', '20:00~22:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('39', '20:00~22:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('40', '20:00~22:00','');");
		db.execSQL("INSERT INTO learningplan(week,time,name) VALUES ('41', '20:00~22:00','');");//星期六 晚 22 : 0
	}

	/**
	 * Runs only when study.db does not yet exist. All tables are created before any insert,
	 * because each seeding step writes to a table made above.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createUserInfoTable(db);
        // 此表用来存放登陆账户信息
		createDownloadTable(db);
		// download 表 下载列表
		createSystemCfgTable(db);
		// 系统配置信息
		// systemcfg
        //  _id  mac  ip  enabletime  studytime  resettime
		createLearningPlanTable(db);
		// learningplan(week,time,name)
		// 本周学习计划
		createClassTable(db);
		// 年级表
		createBookTable(db);
		// 此表用来存放书籍目录信息
		createBookTypeTable(db);
		// 书籍的类型表
		createStudyHistoryTable(db);
		// 学习历史
		
		insertClassRows(db);
		// 插入年级信息
		insertBookTypeRows(db);
		// 书籍的类型表
		insertLearningPlanRows(db);
		// 插入学习计划
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("ZHStudyProvider", "Upgrading study database from version " + oldVersion + " to " + newVersion);
        // The checks use newVersion, which the framework passes as DATABASE_VERSION. From old 2 to
        // new 4, this adds typeID and then modID. From old 3 to new 4, it adds only modID, since
        // version 3 already has typeID. Any upgrade to new 3 adds only typeID.
        if ((newVersion == 3) || (newVersion == 4 && oldVersion < 3)) {
            String addSQL = "alter table book add column typeID integer DEFAULT (-1) ";
            db.execSQL(addSQL);
        }
        if(newVersion == 4) {
            // ADD COLUMN with a default gives every existing book row -1 for modID.
            String addSQL2 = "alter table book add column modID integer DEFAULT (-1) ";
            db.execSQL(addSQL2);
        }
	}
}
