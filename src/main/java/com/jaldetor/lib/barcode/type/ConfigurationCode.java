/*
 * Holds two configuration choices and a nested set of trigger modes. Each trigger mode pairs a
 * display label with a command code string. Every int lookup here matches on declaration position
 * and returns null when nothing matches.
 */
package com.jaldetor.lib.barcode.type;

public enum ConfigurationCode {
	TRIGGER_MODE_LEVEL,
	TRIGGER_MODE_PRESENTATION;
	
	public enum TriggerMode {
		LEVEL("Software/Manual/Level", "APULSETECHTRIGGERMODELEVEL"),
		PULSE("Level", "APULSETECHTRIGGERMODEPULSE"),
		CONTINUOUS("Continuous", "APULSETECHTRIGGERMODECONTINUOUS"),
		PRESENTATION("Presentation", "APULSETECHTRIGGERMODEPRESENTATION"),
		HOST("Host", "APULSETECHTRIGGERMODEHOST"),
		AUTO_AIM("Auto Aim", "APULSETECHTRIGGERMODEAUTOAIM"),
		
		;
		
		private final String label;
		/**
		 * Not final and exposed through setCode. Enum constants are single shared instances, so a
		 * setCode call changes the code every caller sees for that mode.
		 */
		private String code;
		
		private TriggerMode(String label, String code) {
			this.label = label;
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return label;
		}

		public void setCode(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return label;
		}
		
		/**
		 * Overloads the built-in `valueOf(String)` and matches by position, not by the command
		 * code. For example, valueOf(3) gives PRESENTATION and valueOf(6) gives null, so callers
		 * must null-check.
		 */
		public static TriggerMode valueOf(int code) {
			TriggerMode[] modes = TriggerMode.values();
			for (TriggerMode mode : modes) {
				if (mode.ordinal() == code) {
					return mode;
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Only 0 and 1 resolve, to TRIGGER_MODE_LEVEL and TRIGGER_MODE_PRESENTATION; any other int
	 * returns null.
	 */
	public static ConfigurationCode valueOf(int code) {
		ConfigurationCode[] codes = ConfigurationCode.values();
		for (ConfigurationCode triggerMode : codes) {
			if (triggerMode.ordinal() == code) {
				return triggerMode;
			}
		}
		
		return null;
	}
}
