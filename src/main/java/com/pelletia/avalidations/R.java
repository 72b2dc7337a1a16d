package com.pelletia.avalidations;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060020;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f020065;
	}

	public static final class string {
		public static final int app_name = 0x7f07001a;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f090005;
		public static final int AppTheme = 0x7f090006;
	}
}
