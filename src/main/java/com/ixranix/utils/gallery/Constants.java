/*
 * Groups the gallery's constants: a developer-mode flag that follows the build's DEBUG value, and
 * the Intent extra keys and dialog identifiers shared by the gallery screens.
 */
package com.ixranix.utils.gallery;

public final class Constants {

	private Constants() {
	}

	public static class Config {
		public static final boolean DEVELOPER_MODE = BuildConfig.DEBUG;
	}

	public static class Extra {
		public static final String FRAGMENT_INDEX = "com.ixranix.gallery.FRAGMENT_INDEX";
		public static final String IMAGE_POSITION = "com.ixranix.gallery.IMAGE_POSITION";
		public static final String DIALOG_WALLPAPER = "com.ixranix.gallery.DIALOG_WALLPAPER";
		public static final String DIALOG_DELETE_FILE = "com.ixranix.gallery.DIALOG_DELETE_FILE";
	}
}
