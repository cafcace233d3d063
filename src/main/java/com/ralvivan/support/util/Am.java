/*
 * Builds am start and am broadcast command lines from an action, a component and string extras,
 * and passes each finished line to CommunicateShell.postShellComm.
 */
package com.ralvivan.support.util;

import java.util.HashMap;
import java.util.Map;

public final class Am {

	public static void start(Intent intent) {
		CommunicateShell.postShellComm(
				"am start " + intent.toCmdString());
	}

	public static void broadcast(Intent intent) {
		CommunicateShell.postShellComm(
				"am broadcast " + intent.toCmdString());
	}

	/**
	 * Wraps the text in single quotes, closing and reopening them around each embedded quote, so
	 * the shell reads it as one literal word.
	 */
	private static String quoteArg(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}



	public final static class Intent {
		String action = null;
		HashMap<String, String> extraStringValues = null;
		String component = null;

		/**
		 * Emits -a, then -n, then one --es key value pair per extra, each argument quoted; action
		 * x alone yields " -a 'x' ". Extras come out in HashMap order, not insertion order.
		 */
		private String toCmdString() {
			StringBuilder sb = new StringBuilder();
			if (action != null) {
				sb.append(" -a ").append(quoteArg(action)).append(" ");
			}
			if (component != null) {
				sb.append(" -n ").append(quoteArg(component)).append(" ");
			}
			if (extraStringValues != null) {
				for (Map.Entry<String, String> entry : extraStringValues.entrySet()) {
					sb.append(" --es ").append(quoteArg(entry.getKey())).append(" ").append(quoteArg(entry.getValue())).append(" ");
				}
			}
			return sb.toString();
		}

		public Intent setAction(String action) throws IllegalArgumentException {
			{
				if (null == action || 0 == action.trim().length())
					throw new IllegalArgumentException("无效的action");
				// A second setAction call throws IllegalStateException, while setComponent simply
				// overwrites.
				if (null != this.action)
					throw new IllegalStateException();
				this.action = action;
			}
			return this;
		}

		public Intent setComponent(String component) throws IllegalArgumentException {
			{
				if (null == component || 0 == component.trim().length())
					throw new IllegalArgumentException("无效的component");
				{
					this.component = component;
				}
			}
			return this;
		}


		public Intent putExtra(String key, String value) throws IllegalArgumentException {
			{
				if (null == key || null == value)
					throw new IllegalArgumentException();
				// Key and value are both trimmed; a blank key throws, a blank value is stored as
				// an empty string, and a repeated key replaces the earlier value.
				String _key = key.trim();
				String _value = value.trim();
				if (_key.isEmpty())
					throw new IllegalArgumentException();
				if (null == extraStringValues)
					this.extraStringValues = new HashMap<>();
				this.extraStringValues.put(_key, _value);
			}
			return this;
		}


	}
}
