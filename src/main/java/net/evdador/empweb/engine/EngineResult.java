package net.evdador.empweb.engine;

import java.util.LinkedHashMap;
import java.util.Map;

public class EngineResult {
	/**
	 * A message to the user, one text per language code.
	 */
	public static class Msg {
		/**
		 * A linked map keeps texts in the order they were added. Adding the same language again
		 * replaces the text but keeps its place.
		 */
		private final Map<String, String> texts= new LinkedHashMap<String, String>();

		public void addText(String lang, String text) {
			texts.put(lang, text);
		}

		public Map<String, String> getTexts() {
			return texts;
		}
	}
}
