package net.evdador.empweb.engine.rules.pucv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.evdador.empweb.engine.EngineException;
import net.evdador.empweb.engine.EngineResult;
import net.evdador.empweb.engine.ProcessResult;
import net.evdador.empweb.engine.TransactionContext;
import net.evdador.empweb.engine.db.Calendars;
import net.evdador.utils.StaticUtils;

import org.apache.commons.jxpath.JXPathContext;

public class PublishTimestampAdjustments implements net.evdador.empweb.engine.Process {
	@Override
	public ProcessResult execute(TransactionContext tc) throws EngineException, Exception {
		EngineResult.Msg msg= new EngineResult.Msg();
		// Output and input context key names can be renamed through process parameters; defaults
		// are shown.
		final String objectLocationKey=tc.getParameter("objectLocationKey", "objectLocation");
		final String userClassKey=tc.getParameter("userClassKey", "userClass");
		final String returnHourKey=tc.getParameter("returnHourKey", "returnHour");
		final String reservationStartHourKey=tc.getParameter("reservationStartHourKey", "reservationStartHour");
		final String reservationExpirationHourKey=tc.getParameter("reservationExpirationHourKey", "reservationExpirationHour");
		final String absoluteEndDateKey=tc.getParameter("absoluteEndDateKey", "absoluteEndDate");
		final String exceptionReturnHourKey=tc.getParameter("exceptionReturnHourKey", "exceptionReturnHour");
		final String exceptionDaysKey=tc.getParameter("exceptionDaysKey", "exceptionDays");
		
		String objectLocation=(String) tc.get(objectLocationKey);
		// All location-specific keys below need the location, so processing stops here with a
		// failed result.
		if (StaticUtils.nullOrEmpty(objectLocation)) {
			msg.addText("es", "No se ha podido encontrar la ubicacion del objeto (objectLocation) en el TransactionContext");
			msg.addText("en", "Object location could not be found in the TransactionContext");
			return (new ProcessResult(msg, null, false));
		}
		String tipoUsuario=(String) tc.get(userClassKey);
		JXPathContext usuarioCtx=tc.getUserJXPathContext();
		// The ucvu prefix must be registered before the XPath below uses it.
		usuarioCtx.registerNamespace("ucvu", "http://biblioteca.ucv.cl/usuarios");
		String carreraUsuario=(String) usuarioCtx.getValue("//u:extension/ucvu:dependencia/@code");
		String nowDateString=Calendars.getDateTimestamp();
		
		// Lookups run from general to specific and each found value replaces the previous one, so
		// the last matching key wins. The department-only key therefore overrides the
		// location-and-user-type key. A null user class or department is concatenated as the text
		// "null" in the key.
		String returnHour=tc.getEnvironmentValue("returnHour");
		// Amend the return time adjustment with the location-based fine tune if any
		returnHour=tc.getEnvironmentValue("returnHour."+objectLocation, returnHour);
		// Amend the return time adjustment with the user-type-based fine tune
		returnHour=tc.getEnvironmentValue("returnHour.*."+tipoUsuario, returnHour);
		// Amend the return time adjustment with the object-location- and user-type-based fine tune if any
		returnHour=tc.getEnvironmentValue("returnHour."+objectLocation+"."+tipoUsuario, returnHour);
		// Amend the return time adjustment with the department-based fine tune if any
		returnHour=tc.getEnvironmentValue("returnHour.*."+tipoUsuario+"."+carreraUsuario, returnHour);
		// Amend the return time adjustment with the location-, user-type- and department-based fine tune if any
		returnHour=tc.getEnvironmentValue("returnHour."+objectLocation+"."+tipoUsuario+"."+carreraUsuario, returnHour);
		// Nothing is written under the key when no level yields a non-empty value.
		if (!StaticUtils.nullOrEmpty(returnHour)) {
			tc.put(returnHourKey, returnHour);
		}
		
		String reservationStartHour=tc.getEnvironmentValue("reservationStartHour");
		// Amend the reservation starting time adjustment with the location-based fine tune if any
		reservationStartHour=tc.getEnvironmentValue("reservationStartHour."+objectLocation, reservationStartHour);
		// Amend the reservation starting time adjustment with the user-type-based fine tune
		reservationStartHour=tc.getEnvironmentValue("reservationStartHour.*."+tipoUsuario, reservationStartHour);
		// Amend the reservation starting time adjustment with the object-location- and user-type-based fine tune if any
		reservationStartHour=tc.getEnvironmentValue("reservationStartHour."+objectLocation+"."+tipoUsuario, reservationStartHour);
		// Amend the reservation starting time adjustment with the department-based fine tune if any
		reservationStartHour=tc.getEnvironmentValue("reservationStartHour.*."+tipoUsuario+"."+carreraUsuario, reservationStartHour);
		// Amend the reservation starting time adjustment with the location-, user-type- and department-based fine tune if any
		reservationStartHour=tc.getEnvironmentValue("reservationStartHour."+objectLocation+"."+tipoUsuario+"."+carreraUsuario, reservationStartHour);
		if (!StaticUtils.nullOrEmpty(reservationStartHour)) {
			tc.put(reservationStartHourKey, reservationStartHour);
		}
				
		String reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour");
		// Amend the reservation expiration time adjustment with the location-based fine tune if any
		reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour."+objectLocation, reservationExpirationHour);
		// Amend the reservation expiration time adjustment with the user-type-based fine tune
		reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour.*."+tipoUsuario, reservationExpirationHour);
		// Amend the reservation expiration time adjustment with the object-location- and user-type-based fine tune if any
		reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour."+objectLocation+"."+tipoUsuario, reservationExpirationHour);
		// Amend the reservation expiration time adjustment with the department-based fine tune if any
		reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour.*."+tipoUsuario+"."+carreraUsuario, reservationExpirationHour);
		// Amend the reservation expiration time adjustment with the location-, user-type- and department-based fine tune if any
		reservationExpirationHour=tc.getEnvironmentValue("reservationExpirationHour."+objectLocation+"."+tipoUsuario+"."+carreraUsuario, reservationExpirationHour);
		if (!StaticUtils.nullOrEmpty(reservationExpirationHour)) {
			tc.put(reservationExpirationHourKey, reservationExpirationHour);
		}
		
		// Unlike the hour settings, the end date has no user-type or department overrides, only a
		// location one.
		String absoluteEndDate=tc.getEnvironmentValue("absoluteEndDate");
		// Amend the absolute end date with the location-based fine tune if any, and add it to the absoluteEndDateKey yield
		absoluteEndDate=tc.getEnvironmentValue("absoluteEndDate."+objectLocation, absoluteEndDate);
		if (!StaticUtils.nullOrEmpty(absoluteEndDate)) {
			tc.put(absoluteEndDateKey, absoluteEndDate);
		}
		
		String exceptionReturnHour=tc.getEnvironmentValue("exceptionReturnHour");
		// Amend the return time adjustment for today last context value with the location-based fine tune if any; add to the assigned key
		exceptionReturnHour=tc.getEnvironmentValue("exceptionReturnHour."+nowDateString, exceptionReturnHour);
		// The date-specific value overrides the general one, and the date-and-location value
		// overrides both, so a value applies only on the day Calendars.getDateTimestamp() returns.
		exceptionReturnHour=tc.getEnvironmentValue("exceptionReturnHour."+nowDateString+"."+objectLocation, exceptionReturnHour);
		if (!StaticUtils.nullOrEmpty(exceptionReturnHour)) {
			tc.put(exceptionReturnHourKey, exceptionReturnHour);
		}
		
		// TreeSet drops duplicates across the general and location-specific lists and sorts
		// entries as text, so the published order is lexicographic, not the configured order.
		TreeSet<String> exceptionDaysSet= new TreeSet<String>();
		// Both lists are merged: a location-specific list adds to the general one rather than
		// replacing it.
		for (String key : new String[] {"exceptionDays", "exceptionDays."+objectLocation}) {
			// Retrieve the exceptionDays retrieved from the context, set to "" if not present
			String exceptionDays=tc.getEnvironmentValue(key, "");
			// Split the full exceptionDays string into elements, as defined by spaces or commas (or any combination of them, or trailing or leading)
			String[] exceptionDaysArray=exceptionDays.split("[, ]+");
			// Append the result to the previously generated set (it will filter out duplicates, if any, so count won't be affected)
			exceptionDaysSet.addAll(Arrays.asList(exceptionDaysArray));
		}
		// Convert the set back into an ArrayList and assign it to the exceptionDays yiel key
		List<String> exceptionDaysList=new ArrayList<String>(exceptionDaysSet);
		// A blank string may remain on the list if strings from the previous steps were null or blank, so we check remove an entry if it's blank 
		if (exceptionDaysList.size()>0 && StaticUtils.nullOrEmpty(exceptionDaysList.get(0))) {
			// The TreeSet sorts ascending and the empty string sorts before every other string, so
			// a blank produced by splitting an empty value or one with a leading separator can
			// only sit at index 0, and it appears at most once.
			exceptionDaysList.remove(0);
		}
		// Only add to the context a key if there is indeed something to add
		if (exceptionDaysList.size()>0) {
			// The context receives a List, not the original delimited string, and only when at
			// least one day remains.
			tc.put(exceptionDaysKey, exceptionDaysList);
		}

		return new ProcessResult(true);
	}
}
