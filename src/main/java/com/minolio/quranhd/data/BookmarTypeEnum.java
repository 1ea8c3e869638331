/*
 * Bookmark kinds; BookmarkDao stores each name as the row's type.
 */
package com.minolio.quranhd.data;

public enum BookmarTypeEnum {
	TILAWA,
	HIFZ,
	MOURAJA;
}
