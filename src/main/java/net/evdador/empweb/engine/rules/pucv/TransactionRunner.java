/*
 * Runs PublishTimestampAdjustments once from the command line. It loads the first argument as
 * environment properties, parses the second as the user record, and puts any further name=value
 * pairs into the transaction values. It then prints whether the run succeeded, each message text
 * by language, and all transaction values.
 */
package net.evdador.empweb.engine.rules.pucv;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import net.evdador.empweb.engine.ProcessResult;
import net.evdador.empweb.engine.TransactionContext;

import org.w3c.dom.Document;

/**
 * Stands in for the engine's part: runs PublishTimestampAdjustments for one transaction.
 * Arguments: <environment.properties> <user.xml> [name=value ...]
 */
public class TransactionRunner {
	public static void main(String[] args) throws Exception {
		Properties environment= new Properties();
		try (Reader in= new FileReader(args[0])) {
			environment.load(in);
		}
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		// Namespace awareness lets paths from getUserJXPathContext, where u is bound to
		// USER_NAMESPACE, match the record's elements.
		factory.setNamespaceAware(true);
		Document user= factory.newDocumentBuilder().parse(new File(args[1]));
		// No process parameters, so the rule's defaults apply
		TransactionContext tc= new TransactionContext(environment, new Properties(), user);
		for (int i= 2; i<args.length; i++) {
			// Splits at the first = only, so "a=b=c" stores "b=c" under a. An argument with no =
			// has no second part, and the next line throws.
			String[] nameValue= args[i].split("=", 2);
			tc.put(nameValue[0], nameValue[1]);
		}
		ProcessResult result= new PublishTimestampAdjustments().execute(tc);
		System.out.println("success: "+result.isSuccess());
		if (result.getMsg()!=null) {
			for (Map.Entry<String, String> text : result.getMsg().getTexts().entrySet()) {
				System.out.println("message ["+text.getKey()+"]: "+text.getValue());
			}
		}
		// A TreeMap copy prints the values sorted by key, since the HashMap itself keeps no order.
		for (Map.Entry<String, Object> value : new TreeMap<String, Object>(tc).entrySet()) {
			System.out.println(value.getKey()+"= "+value.getValue());
		}
	}
}
