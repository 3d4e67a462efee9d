/*
 * ORMLite mapping for the table DbVideoCreation; guid is its only annotated column.
 */
package com.evvalio.lvying.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DbVideoCreation")
public class DbVideoCreation {

    public String title;

    @DatabaseField
    public String guid;

}
