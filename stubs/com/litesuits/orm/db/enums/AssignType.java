/*
 * Stand-in for LiteOrm's AssignType (LiteOrm is served by no registry).
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The caller sets the key before saving. */
    BY_MYSELF,
    /** SQLite numbers the row; the field gets the new row id on save. */
    AUTO_INCREMENT
}
