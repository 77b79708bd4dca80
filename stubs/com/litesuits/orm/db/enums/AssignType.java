/*
 * Stand-in for the litesuits-orm enum of that name (no registry serves the library): how a
 * primary key gets its value.
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
	BY_MYSELF, AUTO_INCREMENT
}
