/*
 * Groups the MIME type strings that describe shared content, from plain text to any file.
 */
package com.selnotec.imageeditor.util;

public @interface ShareContentType {
	static final String TEXT = "text/plain";
	static final String IMAGE = "image/*";
	static final String AUDIO = "audio/*";
	static final String VIDEO = "video/*";
	static final String FILE = "*/*";
}
