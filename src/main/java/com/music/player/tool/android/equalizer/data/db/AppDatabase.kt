/*
 * Holds one shared Room database file named "equalizer" with the EQParam table and the JSON
 * converters from Converters. Callers get it through getInstance(), and it is built lazily on the
 * first call.
 */
package com.music.player.tool.android.equalizer.data.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import com.music.player.tool.android.equalizer.bean.EQParam

/**
 * Schema export is off and the version is 1, so any change to EQParam's columns needs a version
 * bump and a migration before Room will open the file.
 */
@Database(entities = [EQParam::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun presetDao(): EqPresetDao

    companion object {
        private const val DATABASE_NAME = "equalizer"

        /********************************************************单例数据库*******************************************************/
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The first null check skips the lock once the instance exists. The second check inside
         * synchronized stops two racing first callers from each building a database. The
         * application context keeps an Activity from being held.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context.applicationContext)
                    .also {
                        instance = it
                    }
            }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
                .build()
        }
    }
}
