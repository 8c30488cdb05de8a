/*
 * Fixed table and database file names, plus one shared INSTANCE that the private constructor keeps
 * unique.
 */
package com.briririo.logsystem.db;

import androidx.annotation.NonNull;

public final class DbConstants {
  @NonNull
  public static final String TABLE_NAME = "log_info";

  @NonNull
  public static final String DATABASE_NAME = "log_files.db";

  @NonNull
  public static final DbConstants INSTANCE = new DbConstants();

  private DbConstants() {
  }
}
