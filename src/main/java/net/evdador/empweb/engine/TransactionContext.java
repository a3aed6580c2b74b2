package net.evdador.empweb.engine;

import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.jxpath.JXPathContext;
import org.w3c.dom.Document;

/**
 * The one object the engine hands each process: the transaction's values (get/put), which earlier
 * processes put and later ones read, the engine's environment settings, the process's parameters
 * and the transaction user's XML record.
 */
public class TransactionContext extends HashMap<String, Object> {
	/**
	 * size() counts only the put values; environment, parameters and user are fields, not entries.
	 */
	private static final long serialVersionUID= 1L;
	public static final String USER_NAMESPACE= "urn:empweb:users";

	private final Properties environment;
	private final Properties parameters;
	private final Document user;

	public TransactionContext(Properties environment, Properties parameters, Document user) {
		this.environment= environment;
		this.parameters= parameters;
		this.user= user;
	}

	public String getParameter(String name, String defaultValue) {
		// Returns defaultValue when the process was given no such parameter.
		return parameters.getProperty(name, defaultValue);
	}

	public String getEnvironmentValue(String key) {
		// Returns null when the environment has no such key.
		return environment.getProperty(key);
	}

	public String getEnvironmentValue(String key, String defaultValue) {
		return environment.getProperty(key, defaultValue);
	}

	/**
	 * A lenient context over the user's record (a namespace-aware DOM), with the prefix u bound to
	 * USER_NAMESPACE: a path that matches nothing reads as null.
	 */
	public JXPathContext getUserJXPathContext() {
		// Built anew on each call, so settings one caller changes do not reach the next.
		JXPathContext userCtx= JXPathContext.newContext(user);
		// The record's elements are in USER_NAMESPACE. In XPath an unprefixed name matches only
		// un-namespaced elements, so paths must use u: to find them.
		userCtx.registerNamespace("u", USER_NAMESPACE);
		userCtx.setLenient(true);
		return userCtx;
	}
}
