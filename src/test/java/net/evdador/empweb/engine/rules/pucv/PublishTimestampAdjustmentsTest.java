/*
 * Tests PublishTimestampAdjustments on a context built from inline environment lines and a user
 * record, with objectLocation BC and userClass alumno. The tests expect the most specific matching
 * key to win. They also expect a key parameter to rename where a value is stored, a missing
 * location to be refused with nothing published, no settings to publish nothing, and a user
 * without a department to keep fine-tunes that don't name one.
 */
package net.evdador.empweb.engine.rules.pucv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import net.evdador.empweb.engine.ProcessResult;
import net.evdador.empweb.engine.TransactionContext;

import org.junit.Test;
import org.xml.sax.InputSource;

public class PublishTimestampAdjustmentsTest {
	/**
	 * Carries department code INF on a ucvu:dependencia element in a second namespace.
	 * USER_WITHOUT_DEPARTMENT has no such element.
	 */
	private static final String USER= "<user xmlns='urn:empweb:users' xmlns:ucvu='http://biblioteca.ucv.cl/usuarios'><extension>"
		+"<ucvu:dependencia code='INF'/></extension></user>";
	private static final String USER_WITHOUT_DEPARTMENT= "<user xmlns='urn:empweb:users'><extension/></user>";

	/**
	 * Environment lines are joined with newlines and loaded as a properties file, which drops the
	 * blank after =, so "exceptionDays= 20270101,20261225" starts with the date. The context
	 * already holds two values, so a run that publishes nothing leaves its size at 2.
	 */
	private static TransactionContext context(String user, Properties parameters, String... environment) throws Exception {
		Properties env= new Properties();
		env.load(new StringReader(String.join("\n", environment)));
		DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		TransactionContext tc= new TransactionContext(env, parameters,
			factory.newDocumentBuilder().parse(new InputSource(new StringReader(user))));
		tc.put("objectLocation", "BC");
		tc.put("userClass", "alumno");
		return tc;
	}

	private static TransactionContext run(TransactionContext tc) throws Exception {
		assertTrue(new PublishTimestampAdjustments().execute(tc).isSuccess());
		return tc;
	}

	@Test
	public void publishesTheMostSpecificFineTunes() throws Exception {
		// Today's date has the yyyyMMdd form, like Calendars.getDateTimestamp, so the keys dated
		// today are the ones expected to apply.
		String today= LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		TransactionContext tc= run(context(USER, new Properties(),
			"returnHour=19:00", "returnHour.BC=20:00", "returnHour.*.alumno=18:30", "returnHour.BC.alumno=18:45",
			"returnHour.*.alumno.INF=17:00", "returnHour.BC.alumno.INF=21:00",
			"reservationStartHour=09:00", "reservationStartHour.BC.alumno=08:30",
			"reservationExpirationHour=18:00", "reservationExpirationHour.*.alumno.INF=17:30",
			"absoluteEndDate=20261218", "absoluteEndDate.BC=20261220",
			"exceptionReturnHour=16:00", "exceptionReturnHour."+today+"=15:00", "exceptionReturnHour."+today+".BC=14:00",
			"exceptionDays= 20270101,20261225", "exceptionDays.BC=20261208 , 20261225"));
		// BC.alumno.INF gives 21:00, beating *.alumno.INF at 17:00 and every shorter key.
		assertEquals("21:00", tc.get("returnHour"));
		assertEquals("08:30", tc.get("reservationStartHour"));
		assertEquals("17:30", tc.get("reservationExpirationHour"));
		assertEquals("20261220", tc.get("absoluteEndDate"));
		assertEquals("14:00", tc.get("exceptionReturnHour"));
		// The expected list merges the general and BC days, trims the blanks, keeps 20261225 once
		// and sorts the result.
		assertEquals(Arrays.asList("20261208", "20261225", "20270101"), tc.get("exceptionDays"));
	}

	@Test
	public void refusesWithoutObjectLocation() throws Exception {
		TransactionContext tc= context(USER, new Properties(), "returnHour=19:00");
		tc.remove("objectLocation");
		ProcessResult result= new PublishTimestampAdjustments().execute(tc);
		assertFalse(result.isSuccess());
		assertEquals(Arrays.asList("es", "en"), Arrays.asList(result.getMsg().getTexts().keySet().toArray()));
		// After objectLocation is removed only userClass remains, so a refusal adds nothing.
		assertEquals(1, tc.size());
	}

	@Test
	public void publishesNothingWithoutSettings() throws Exception {
		assertEquals(2, run(context(USER, new Properties())).size());
		// Lists made only of commas and blanks yield no days, and no empty list is published.
		assertEquals(2, run(context(USER, new Properties(), "exceptionDays=,", "exceptionDays.BC= , ")).size());
	}

	@Test
	public void keyParameterRenamesWhereTheValueGoes() throws Exception {
		Properties parameters= new Properties();
		parameters.setProperty("returnHourKey", "dueHour");
		TransactionContext tc= run(context(USER, parameters, "returnHour=19:00"));
		assertEquals("19:00", tc.get("dueHour"));
		assertNull(tc.get("returnHour"));
	}

	@Test
	public void userWithoutDepartmentKeepsTheOtherFineTunes() throws Exception {
		TransactionContext tc= run(context(USER_WITHOUT_DEPARTMENT, new Properties(),
			"returnHour.BC=20:00", "reservationStartHour.*.alumno=08:30", "reservationExpirationHour.*.alumno.INF=17:30"));
		assertEquals("20:00", tc.get("returnHour"));
		assertEquals("08:30", tc.get("reservationStartHour"));
		// The INF key needs a department, while the BC and *.alumno keys still apply.
		assertNull(tc.get("reservationExpirationHour"));
	}
}
