/*
 * Stand-in for the school's gateway (services/gateway.php), written from this app's callers: every
 * class.method that the app's controllers post is answered here from an in-memory store seeded from
 * seed.json, in the shape the app's controllers and models parse. Not the school's code.
 */
package com.zalrato.stubs.gateway;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

final class GatewayServices {

	/** An error answer, with one of the codes DEServiceError maps. */
	static final class Fault extends RuntimeException {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final JSONObject st;
	private final Random random = new Random();
	// The caller of the current request: responsible, school and students of the register code.
	private JSONObject me, school;
	private List<JSONObject> mine;
	private String code;

	JSONObject store() {
		return st;
	}

	GatewayServices(JSONObject seed) throws Exception {
		st = seed;
		for (String key : new String[] {"outbox", "surveyAnswers", "measurements", "defaults", "trips"}) {
			if (!st.has(key)) st.put(key, new JSONArray());
		}
	}

	// ---- small helpers ----

	static JSONObject o(Object... kv) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) json.put((String) kv[i], kv[i + 1]);
		return json;
	}

	static List<JSONObject> objs(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	private List<JSONObject> all(String key) throws Exception {
		return objs(st.getJSONArray(key));
	}

	private List<JSONObject> where(String key, Predicate<JSONObject> test) throws Exception {
		List<JSONObject> list = all(key);
		list.removeIf(test.negate());
		return list;
	}

	private JSONObject find(String key, String field, Object value) throws Exception {
		for (JSONObject item : all(key)) {
			if (same(item.opt(field), value)) return item;
		}
		return null;
	}

	private void remove(String key, JSONObject item) throws Exception {
		JSONArray array = st.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == item) array.remove(i--);
		}
	}

	private int nextId(String key, String field) throws Exception {
		int max = 0;
		for (JSONObject item : all(key)) max = Math.max(max, item.optInt(field));
		return max + 1;
	}

	private JSONObject add(String key, JSONObject item) throws Exception {
		st.getJSONArray(key).put(item);
		return item;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static boolean in(JSONArray array, Object value) {
		return vals(array).stream().anyMatch(item -> same(item, value));
	}

	static List<Object> vals(JSONArray array) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) list.add(array.opt(i));
		return list;
	}

	private static void mark(JSONObject item, String listKey, String value) throws Exception {
		if (!item.has(listKey)) item.put(listKey, new JSONArray());
		if (!in(item.getJSONArray(listKey), value)) item.getJSONArray(listKey).put(value);
	}

	static String today() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	private static JSONObject copy(JSONObject json) throws Exception {
		return new JSONObject(json.toString());
	}

	private static JSONObject data(JSONObject p) {
		JSONObject d = p.optJSONObject("data");
		return d == null ? new JSONObject() : d;
	}

	private static boolean contains(String text, String term) {
		return term == null || term.isEmpty() || text.toLowerCase().contains(term.toLowerCase());
	}

	private void login(String registerCode) throws Exception {
		me = find("responsibles", "registerCode", registerCode);
		if (me == null || registerCode.isEmpty()) throw new Fault("ER05", "Código de registro inválido");
		code = registerCode;
		school = find("schools", "idSchool", me.get("idSchool"));
		mine = new ArrayList<>();
		for (Object id : vals(me.getJSONArray("students"))) mine.add(find("students", "idStudent", id));
	}

	private JSONObject myStudent(Object idStudent, String error) throws Exception {
		for (JSONObject student : mine) {
			if (same(student.get("idStudent"), idStudent)) return student;
		}
		throw new Fault(error, "Aluno não encontrado para o responsável");
	}

	/** Whether a student id, or any id of an array, is one of the caller's students. */
	private boolean isMine(Object ids) {
		return mine.stream().anyMatch(s -> ids instanceof JSONArray ? in((JSONArray) ids, s.opt("idStudent")) : same(ids, s.opt("idStudent")));
	}

	private List<String> codesOfLogin(String registerCode) throws Exception {
		for (JSONObject login : all("logins")) {
			if (in(login.getJSONArray("registerCodes"), registerCode)) {
				List<String> codes = new ArrayList<>();
				for (Object c : vals(login.getJSONArray("registerCodes"))) codes.add(c.toString());
				return codes;
			}
		}
		return List.of(registerCode);
	}

	private void mail(String to, String subject, String body) throws Exception {
		add("outbox", o("to", to, "subject", subject, "body", body, "sent", now()));
		System.out.println("[gateway] e-mail to " + to + ": " + subject + " - " + body);
	}

	private static void checkEmail(String email) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fault("ER21", "E-mail inválido");
	}

	// ---- dispatch ----

	synchronized Object call(String service, JSONObject p) throws Exception {
		me = school = null;
		mine = List.of();
		code = "";
		switch (service) {
			case "loginEmailService.login": return emailLogin(p);
			case "loginEmailService.registerNewUser": return registerNewUser(p);
			case "loginEmailService.validateToken": return validateToken(p);
			case "loginEmailService.joinLogin": return joinLogin(p);
			case "loginEmailService.forgotPassword": return forgotPassword(p);
			default:
		}
		String registerCode = p.optString("registerCode", "");
		// A Google login without a code takes the code its account was linked to; ER80 asks for one.
		if (registerCode.isEmpty() && !p.optString("googleToken").isEmpty()) {
			JSONObject linked = find("responsibles", "googleToken", p.getString("googleToken"));
			if (linked == null) throw new Fault("ER80", "Conta Google sem código de registro");
			registerCode = linked.getString("registerCode");
		}
		login(registerCode);
		JSONObject d = data(p);
		switch (service) {
			case "responsible.login":
				me.put("pushDeviceToken", p.optString("pushDeviceToken"));
				if (p.has("googleToken")) me.put("googleToken", p.getString("googleToken"));
				return loginData();
			case "responsible.logout":
				me.remove("pushDeviceToken");
				me.remove("googleToken");
				return new JSONObject();
			case "loginEmailService.isLoginEmailEnabled": return o("isEnabled", String.valueOf(school.optBoolean("isLoginEmailEnabled")));
			case "loginEmailService.getSchoolsFromRegisterCode": return schools();
			case "responsible.getMainMenuUpdates": return menuUpdates();
			case "responsible.getStudentsData": return students();
			case "responsible.setStudentData": return setStudent(d);
			case "responsible.getResponsibleData": return responsible();
			case "responsible.setResponsibleData": return setResponsible(d);
			case "responsible.getKinshipNames": return school.getJSONArray("kinshipNames");
			case "responsible.getDataMaintainList": return dataMaintain();
			case "responsible.getStudentsDiaries": return diaries(p.optString("date", today()));
			case "responsible.setStudentDiary": return setDiary(p);
			case "responsible.getCalendar": return oldCalendar(p.getString("fromDate"), p.getString("toDate"));
			case "responsible.confirmEventParticipation":
				return confirm(p.get("idEvent"), myStudent(p.get("idStudent"), "ER41"), p.getBoolean("isConfirmed"));
			case "calendarService.getEventsForResponsible": return newCalendar(p);
			case "calendarService.confirmRead":
				mark(event(d.get("idCalendarEvent")), "readBy", code);
				return new JSONObject();
			case "calendarService.confirmParticipation": return confirmDestination(d);
			case "responsible.getDocuments": return documents();
			case "responsible.recordViewDocument": return recordView(p.get("idSchoolDocument"));
			case "responsible.getContractData": return school.getJSONObject("contract");
			case "responsible.acceptContract": return acceptContract(p.optInt("idDocument"));
			case "responsible.sendContractEmail": return contractEmail(p.optString("email"));
			case "responsible.getMedicinePresentations": return presentations();
			case "responsible.getStudentMedicinesV2": return medicines(myStudent(p.get("idStudent"), "ER41"));
			case "responsible.addStudentMedicine": return saveMedicine(d, null);
			case "responsible.setStudentMedicine": return saveMedicine(d, medicine(d.get("idStudent"), d.opt("idMedicine")));
			case "responsible.removeStudentMedicine":
				remove("medicines", medicine(p.get("idStudent"), p.get("idMedicine")));
				return new JSONObject();
			case "responsible.getNotificationContactsV2": return contacts(p.optString("searchTerm"));
			case "responsible.getNotificationsV2": return notifications(p);
			case "responsible.confirmReadNotificationsV2": return readNotifications(p);
			case "responsible.sendNotificationV2": return sendNotification(d);
			case "responsible.getNotificationContentsRawData": return notificationMedia(d.get("idNotification"));
			case "responsible.getReportCard": return reportCard();
			case "masterDataService.getCars": return o("cars", cars());
			case "masterDataService.createCar": return saveCar(d, null);
			case "masterDataService.updateCar": return saveCar(d, car(d.opt("idCar")));
			case "masterDataService.deleteCar": return deleteCar(car(d.opt("idCar")));
			case "masterDataService.getGates": return o("gates", gates());
			case "geoLocationService.getDefaults": return defaults();
			case "geoLocationService.setDefaults": return setDefaults(d);
			case "geoLocationService.startTrip": return startTrip(d);
			case "geoLocationService.endTrip": return closeTrip(d, "ended");
			case "geoLocationService.cancelTrip": return closeTrip(d, "canceled");
			case "geoLocationService.sendLocation": return sendLocation(d);
			case "healthProtocolService.getStudentCheckinProtocol": return checkin();
			case "healthProtocolService.saveMeasurements": return saveMeasurements(p.optJSONArray("data"));
			case "classroomService.getClassroomStatus": return o("isClassroomIntegrationActive", school.optBoolean("isClassroomIntegrationActive"));
			case "classroomService.getSummaryFrequency": return o("summaryFrequency", me.optInt("summaryFrequency", 1));
			case "classroomService.setSummaryFrequency":
				me.put("summaryFrequency", p.getInt("summaryFrequency"));
				return new JSONObject();
			case "surveyService.setAnswer": return setAnswer(p);
			case "timelineService.getFollowedTimelines": return timelines(false);
			case "timelineService.getTimelinesResponsibleCanPublish":
				return o("timelinesToPublish", timelines(true), "authorData", author(me.getInt("idResponsible")));
			case "timelineService.getInitialScreenData": return initialScreen(p.optJSONArray("postTypeFilter"));
			case "timelineService.getFeed": return feed(d);
			case "timelineService.createPost": return createPost(d);
			case "timelineService.deletePost": return deletePost(d.opt("idPost"));
			case "timelineService.resetUnreadPostsCount": return readPosts(p.optJSONArray("postTypes"), null);
			case "timelineService.setPostsAsRead": return readPosts(null, d.optJSONArray("feeds"));
			case "uploadService.getUploadURLs": return uploadUrls(p.optJSONArray("uploadMimeTypes"));
			default: throw new Fault("ER33", "Serviço desconhecido: " + service);
		}
	}

	// ---- login ----

	private JSONObject loginData() throws Exception {
		boolean studentsPending = false;
		for (JSONObject student : mine) studentsPending |= !student.optBoolean("isConfirmed");
		JSONObject result = o("registerCode", code, "isMultipleLogin", codesOfLogin(code).size() > 1,
				"schemaName", school.getString("schemaName"), "idSchoolName", school.getString("name"),
				"confirmContract", me.optInt("contractAccepted") != school.getJSONObject("contract").getInt("idDocument"),
				"confirmResponsible", !me.optBoolean("isConfirmed"), "confirmStudents", studentsPending);
		for (String flag : new String[] {"isSplashTextEnabled", "isTimelineEnabled", "isArrivingAtSchoolEnabled", "financialMuralFeed"}) {
			result.put(flag, school.optBoolean(flag));
		}
		return result;
	}

	private JSONArray schools() throws Exception {
		JSONArray result = new JSONArray();
		for (String registerCode : codesOfLogin(code)) {
			JSONObject responsible = find("responsibles", "registerCode", registerCode);
			if (responsible == null) continue;
			JSONObject s = find("schools", "idSchool", responsible.get("idSchool"));
			result.put(o("name", s.getString("name"), "registerCode", registerCode, "schemaName", s.getString("schemaName")));
		}
		return result;
	}

	private JSONObject loginByEmail(String email) throws Exception {
		return find("logins", "email", email.trim().toLowerCase());
	}

	private JSONObject emailLogin(JSONObject p) throws Exception {
		JSONObject account = loginByEmail(p.optString("email"));
		if (account == null || !account.getString("password").equals(p.optString("password")) || account.optBoolean("pending")) {
			throw new Fault("ER05", "Login inválido");
		}
		login(account.getJSONArray("registerCodes").getString(0));
		return loginData();
	}

	private String newToken(JSONObject account) throws Exception {
		String token = String.format("%06d", random.nextInt(1000000));
		account.put("token", token);
		mail(account.getString("email"), "Código de confirmação", token);
		return token;
	}

	private JSONObject registerNewUser(JSONObject p) throws Exception {
		String email = p.optString("email").trim().toLowerCase(), registerCode = p.optString("registerCode");
		checkEmail(email);
		JSONObject responsible = find("responsibles", "registerCode", registerCode);
		if (responsible == null) return o("return", "notRegisterCode");
		JSONObject account = loginByEmail(email);
		if (account == null) {
			newToken(add("logins", o("email", email, "password", p.optString("password"), "pending", true, "registerCodes", new JSONArray().put(registerCode))));
			return o("return", "ok");
		}
		for (Object other : vals(account.getJSONArray("registerCodes"))) {
			JSONObject otherResponsible = find("responsibles", "registerCode", other);
			if (otherResponsible != null && same(otherResponsible.get("idSchool"), responsible.get("idSchool"))) {
				return o("return", "sameSchoolRegisterCode");
			}
		}
		return o("return", account.getString("password").equals(p.optString("password")) ? "joinLogin" : "existEmail");
	}

	private JSONObject validateToken(JSONObject p) throws Exception {
		JSONObject account = loginByEmail(p.optString("email"));
		boolean valid = account != null && account.has("token") && account.getString("token").equals(p.optString("token"));
		if (valid) {
			account.remove("token");
			account.remove("pending");
			if (!p.optString("newPassword").isEmpty()) account.put("password", p.getString("newPassword"));
		}
		return o("isValidToken", String.valueOf(valid));
	}

	private JSONObject joinLogin(JSONObject p) throws Exception {
		JSONObject account = loginByEmail(p.optString("email"));
		String registerCode = p.optString("registerCode");
		if (account == null || !account.getString("password").equals(p.optString("password")) || account.optBoolean("pending")) {
			return o("return", "invalidLogin");
		}
		login(registerCode);
		if (!in(account.getJSONArray("registerCodes"), registerCode)) account.getJSONArray("registerCodes").put(registerCode);
		return o("return", "ok");
	}

	private JSONObject forgotPassword(JSONObject p) throws Exception {
		JSONObject account = loginByEmail(p.optString("email"));
		if (account == null) return o("return", "notFound");
		newToken(account);
		return o("return", "ok", "registerCode", account.getJSONArray("registerCodes").getString(0));
	}

	// ---- main menu ----

	private JSONObject menuUpdates() throws Exception {
		String today = today();
		int calendarCount = 0, diaryCount = 0, notificationCount = 0, documentCount = 0, reportCount = 0;
		JSONArray alarms = new JSONArray(), surveys = new JSONArray(), typeCount = new JSONArray(), trips = new JSONArray();
		for (JSONObject e : visibleEvents()) {
			if (!in(e.optJSONArray("readBy"), code) && e.getString("endDate").compareTo(today) >= 0) calendarCount++;
			for (JSONObject student : mine) {
				if (in(e.getJSONArray("students"), student.get("idStudent")) && status(e, student).equals("confirmed")
						&& e.getString("startDate").compareTo(today) >= 0) {
					alarms.put(o("activityName", e.getString("name"), "studentName", student.getString("name"),
							"activityDate", e.getString("startDate"), "activityTime", e.getString("startTime"), "minutes", e.optInt("minutes")));
				}
			}
		}
		for (JSONObject value : all("diaryValues")) {
			if (value.getString("date").equals(today) && value.optBoolean("isNew") && isMine(value.get("idStudent"))) diaryCount++;
		}
		for (JSONObject n : myNotifications()) {
			if (!isRead(n)) notificationCount++;
		}
		for (JSONObject document : where("documents", x -> same(x.opt("idSchool"), school.opt("idSchool")))) {
			if (!in(document.optJSONArray("readBy"), code)) documentCount++;
		}
		JSONObject unreadByType = new JSONObject();
		int timelineCount = 0;
		for (JSONObject post : visiblePosts()) {
			// Every visible type is sent, 0 included: the app keeps the last count of a type it is not sent.
			boolean unread = !in(post.optJSONArray("readBy"), code);
			timelineCount += unread ? 1 : 0;
			unreadByType.put(post.getString("postType"), unreadByType.optInt(post.getString("postType")) + (unread ? 1 : 0));
			JSONObject survey = post.getJSONObject("contentJSON").optJSONObject("content");
			if (post.getInt("postType") == 6 && answers(survey.get("idSurveyDocument")) == null && survey.getString("dueDate").compareTo(today) >= 0) {
				surveys.put(survey.getInt("idSurveyDocument"));
			}
		}
		for (Iterator<String> types = unreadByType.keys(); types.hasNext(); ) {
			String type = types.next();
			typeCount.put(o("idPostType", Integer.parseInt(type), "unreadCount", unreadByType.getInt(type)));
		}
		JSONObject card = find("reportCards", "idSchool", school.get("idSchool"));
		if (card != null && school.optBoolean("isReportCardEnabled")) {
			for (JSONObject cycle : objs(card.getJSONArray("cycles"))) {
				for (JSONObject student : objs(cycle.getJSONArray("students"))) {
					if (!isMine(student.get("idStudent")) || !cycle.optBoolean("isActive")) continue;
					for (JSONObject group : objs(student.getJSONArray("groups"))) {
						for (JSONObject subject : objs(group.getJSONArray("subjects"))) {
							for (JSONObject item : objs(subject.getJSONArray("items"))) reportCount += item.optBoolean("isNew") ? 1 : 0;
						}
					}
				}
			}
		}
		JSONObject trip = activeTrip();
		if (trip != null) trips.put(o("idTrip", trip.getInt("idTrip")));
		// The responsible's rights: those its record's "authorizations" leaves out are granted.
		JSONObject auth = new JSONObject(), rights = me.optJSONObject("authorizations");
		for (String right : new String[] {"medicine.maintain", "timeline.publish", "notification.send", "notification.send.student",
				"student.data.maintain", "student.picture.maintain", "student.alergy.maintain", "student.picker.maintain",
				"responsible.data.maintain", "responsible.picture.maintain", "responsible.send.audio"}) {
			auth.put(right, rights == null || rights.optBoolean(right, true));
		}
		JSONObject result = o("calendarCount", calendarCount, "diaryCount", diaryCount, "notificationCount", notificationCount,
				"timelineCount", timelineCount, "timelineTypeCount", typeCount, "unreadDocuments", documentCount,
				"idSchoolImage", school.getInt("idSchoolImage"), "schoolMediaURL", school.optString("schoolMediaURL"),
				"pendingSurveys", surveys, "reportReportCardCount", reportCount, "isStudentLogin", me.optBoolean("isStudentLogin"),
				"isMultipleLogin", codesOfLogin(code).size() > 1, "authorizations", auth, "confirmedEvents", alarms, "activeTrip", trips);
		for (String flag : new String[] {"isNewCalendarEnabled", "isAccessControlEnabled", "isReportCardEnabled", "isCheckinEnabled", "isReviewEnabled"}) {
			result.put(flag, school.optBoolean(flag));
		}
		// The menu's prompts for this responsible: payment alert, required contact update, forced check-in.
		for (String flag : new String[] {"isPaymentAlert", "isContactDataUpdateRequired", "isPhoneRequired", "isEmailRequired"}) {
			result.put(flag, me.optBoolean(flag));
		}
		// The check-in is forced only while a student who is not absent still misses today's answer to one of the school's questions.
		boolean missing = false;
		for (JSONObject question : where("checkinQuestions", q -> same(q.opt("idSchool"), school.opt("idSchool")))) {
			for (JSONObject student : mine) {
				missing |= !student.optBoolean("isHealthAbsence") && measurement(student.get("idReference"), question.get("idQuestion")) == null;
			}
		}
		result.put("forceCheckin", me.optBoolean("forceCheckin") && missing);
		for (String text : new String[] {"paymentURL", "requestTitle", "requestDescription"}) result.put(text, me.optString(text));
		if (school.has("medicineGuidelines")) result.put("medicineGuidelines", school.get("medicineGuidelines"));
		return result;
	}

	// ---- students and responsible ----

	private JSONObject studentRow(JSONObject student) throws Exception {
		return o("idStudent", student.get("idStudent"), "name", student.get("name"), "gender", student.get("gender"),
				"idReference", student.get("idReference"), "idMedia", student.optInt("idMedia"), "thumbnailURL", student.optString("thumbnailURL"));
	}

	private JSONArray students() throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject student : mine) {
			JSONObject s = copy(student);
			JSONArray responsibles = new JSONArray();
			for (JSONObject r : where("responsibles", x -> in(x.optJSONArray("students"), student.opt("idStudent")))) {
				responsibles.put(o("name", r.getString("name"), "kinshipName", r.getString("kinshipName")));
			}
			s.put("responsibles", responsibles);
			s.put("kinshipTypes", st.getJSONArray("kinshipTypes"));
			s.put("isResponsibleMasterDataEditionAllowed", me.optBoolean("isResponsibleMasterDataEditionAllowed", true));
			result.put(s);
		}
		return result;
	}

	private JSONObject setStudent(JSONObject d) throws Exception {
		JSONObject s = myStudent(d.opt("idStudent"), "ER41");
		for (String field : new String[] {"name", "gender", "birth", "comments", "healthPlanName", "healthPlanNumber", "isConfirmed", "alergies", "customFields"}) {
			if (d.has(field)) s.put(field, d.get(field));
		}
		setImage(s, d, "mediaURL", "thumbnailURL");
		JSONArray pickers = new JSONArray(), names = new JSONArray();
		for (JSONObject in : objs(d.optJSONArray("pickers"))) {
			if (in.optInt("isActive", 1) == 0) continue;
			JSONObject old = null;
			for (JSONObject picker : objs(s.getJSONArray("newPickers"))) {
				if (same(picker.get("idPicker"), in.get("idPicker"))) old = picker;
			}
			int id = in.optInt("idPicker") > 0 ? in.getInt("idPicker") : nextPicker();
			String file = in.has("filePath") ? "media/" + in.getString("filePath") : old == null ? "" : old.optString("fileName");
			pickers.put(o("idPicker", id, "name", in.optString("name"), "document", in.optString("document"), "fileName", file,
					"FK_idMediaContent", in.optInt("FK_idMediaContent"), "observation", in.optString("observation"),
					"FK_idKinshipType", in.optInt("FK_idKinshipType")));
			names.put(in.optString("name"));
		}
		if (d.has("pickers")) {
			s.put("newPickers", pickers);
			s.put("pickers", names);
		}
		return new JSONObject();
	}

	private int nextPicker() throws Exception {
		int max = 0;
		for (JSONObject student : all("students")) {
			for (JSONObject picker : objs(student.getJSONArray("newPickers"))) max = Math.max(max, picker.getInt("idPicker"));
		}
		return max + 1;
	}

	/** An image sent through DEServiceCallerImageSet arrives as the hash of its upload. */
	private void setImage(JSONObject target, JSONObject d, String... urlFields) throws Exception {
		String hash = d.optString("uploadHash", "");
		if (hash.isEmpty() || hash.equals("null")) return;
		for (String field : urlFields) target.put(field, "media/" + hash);
		target.put("idMedia", target.optInt("idMedia") + 1);
	}

	private JSONObject responsible() throws Exception {
		JSONObject r = o("isResponsibleMasterDataEditionAllowed", me.optBoolean("isResponsibleMasterDataEditionAllowed", true));
		for (String field : new String[] {"name", "gender", "isConfirmed", "kinshipName", "comments", "mediaURL", "idMedia", "telephones", "emails"}) {
			r.put(field, me.get(field));
		}
		return r;
	}

	private JSONObject setResponsible(JSONObject d) throws Exception {
		if (!in(school.getJSONArray("kinshipNames"), d.optString("kinshipName"))) throw new Fault("ER20", "Parentesco inválido");
		for (Object email : vals(d.optJSONArray("emails"))) checkEmail(email.toString());
		for (Object phone : vals(d.optJSONArray("telephones"))) {
			if (!phone.toString().replaceAll("\\D", "").matches("\\d{8,13}")) throw new Fault("ER22", "Telefone inválido");
		}
		// The financial responsible's name and gender come from the school's records.
		if (me.optBoolean("isFinancialResponsible") && !(same(d.opt("name"), me.get("name")) && same(d.opt("gender"), me.get("gender")))) {
			throw new Fault("ER52", "Responsável financeiro não pode ser alterado");
		}
		for (String field : new String[] {"name", "gender", "isConfirmed", "kinshipName", "comments", "telephones", "emails"}) {
			if (d.has(field)) me.put(field, d.get(field));
		}
		setImage(me, d, "mediaURL");
		me.remove("isContactDataUpdateRequired");
		return new JSONObject();
	}

	private JSONArray dataMaintain() throws Exception {
		JSONArray result = new JSONArray().put(o("id", me.get("idResponsible"), "name", me.get("name"), "isResponsible", true,
				"gender", me.get("gender"), "kinshipName", me.get("kinshipName"), "thumbnailURL", me.optString("mediaURL"), "idMedia", me.optInt("idMedia")));
		for (JSONObject student : mine) {
			result.put(o("id", student.get("idStudent"), "name", student.get("name"), "isResponsible", false, "gender", student.get("gender"),
					"kinshipName", "", "thumbnailURL", student.optString("thumbnailURL"), "idMedia", student.optInt("idMedia")));
		}
		return result;
	}

	// ---- diaries ----

	private JSONObject diaryValue(Object idStudent, String date, Object idActivity) throws Exception {
		for (JSONObject value : all("diaryValues")) {
			if (same(value.get("idStudent"), idStudent) && value.getString("date").equals(date) && same(value.get("idActivity"), idActivity)) return value;
		}
		return null;
	}

	private JSONArray diaries(String date) throws Exception {
		JSONArray result = new JSONArray();
		List<JSONObject> shown = new ArrayList<>();
		for (JSONObject student : mine) {
			JSONObject s = studentRow(student);
			for (String field : new String[] {"birth", "comments", "healthPlanNumber", "healthPlanName", "mediaURL"}) s.put(field, student.get(field));
			JSONArray groups = new JSONArray();
			for (JSONObject group : objs(st.getJSONArray("diaryTemplate"))) {
				JSONArray activities = new JSONArray();
				for (JSONObject activity : objs(group.getJSONArray("activities"))) {
					JSONObject value = diaryValue(student.get("idStudent"), date, activity.get("idActivity"));
					JSONObject a = o("idActivity", activity.get("idActivity"), "name", activity.get("name"), "statusType", activity.get("statusType"),
							"isFilledByResponsible", activity.optBoolean("isFilledByResponsible"), "isValueChanged", false,
							"statusValue", "", "statusName", "", "statusIcon", "", "isNew", false);
					if (value != null) {
						for (String field : new String[] {"statusValue", "statusName", "statusIcon", "isNew", "time"}) {
							if (value.has(field)) a.put(field, value.get(field));
						}
						shown.add(value);
					}
					activities.put(a);
				}
				groups.put(o("groupName", group.get("groupName"), "activities", activities));
			}
			s.put("diary", o("diaryGroups", groups));
			result.put(s);
		}
		for (JSONObject value : shown) value.put("isNew", false);
		return result;
	}

	private JSONObject setDiary(JSONObject p) throws Exception {
		JSONObject student = myStudent(p.get("idStudent"), "ER41");
		for (JSONObject change : objs(p.optJSONArray("data"))) {
			boolean fillable = false;
			for (JSONObject group : objs(st.getJSONArray("diaryTemplate"))) {
				for (JSONObject activity : objs(group.getJSONArray("activities"))) {
					fillable |= same(activity.get("idActivity"), change.get("idActivity")) && activity.optBoolean("isFilledByResponsible");
				}
			}
			if (!fillable) throw new Fault("ER33", "Atividade não pode ser preenchida pelo responsável");
			JSONObject value = diaryValue(student.get("idStudent"), p.getString("date"), change.get("idActivity"));
			if (value == null) {
				value = add("diaryValues", o("idStudent", student.get("idStudent"), "date", p.getString("date"), "idActivity", change.get("idActivity")));
			}
			value.put("statusValue", change.optString("statusValue")).put("statusName", change.optString("statusValue")).put("statusIcon", "").put("isNew", false);
		}
		return new JSONObject();
	}

	// ---- calendar ----

	private List<JSONObject> visibleEvents() throws Exception {
		return where("events", e -> same(e.opt("idSchool"), school.opt("idSchool")) && isMine(e.optJSONArray("students")));
	}

	private JSONObject event(Object idEvent) throws Exception {
		for (JSONObject e : visibleEvents()) {
			if (same(e.get("idCalendarEvent"), idEvent)) return e;
		}
		throw new Fault("ER33", "Evento não encontrado");
	}

	private static String status(JSONObject e, JSONObject student) throws Exception {
		return e.getJSONObject("status").optString(student.getString("idStudent"), "pending");
	}

	private JSONObject confirm(Object idEvent, JSONObject student, boolean confirmed) throws Exception {
		JSONObject e = event(idEvent);
		if (!in(e.getJSONArray("students"), student.get("idStudent"))) throw new Fault("ER41", "Aluno não participa do evento");
		e.getJSONObject("status").put(student.getString("idStudent"), confirmed ? "confirmed" : "declined");
		mark(e, "readBy", code);
		return new JSONObject();
	}

	private JSONObject confirmDestination(JSONObject d) throws Exception {
		for (JSONObject student : mine) {
			if (same(student.get("idReference"), d.opt("idReferenceDestination"))) return confirm(d.get("idCalendarEvent"), student, d.getBoolean("isConfirmed"));
		}
		throw new Fault("ER41", "Destino inválido");
	}

	private JSONArray oldCalendar(String from, String to) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject e : visibleEvents()) {
			if (e.getString("startDate").compareTo(to) > 0 || e.getString("endDate").compareTo(from) < 0) continue;
			JSONArray confirmations = new JSONArray();
			for (JSONObject student : mine) {
				if (in(e.getJSONArray("students"), student.get("idStudent"))) {
					confirmations.put(o("idStudent", student.get("idStudent"), "name", student.get("name"),
							"isConfirmed", status(e, student).equals("confirmed"), "isNew", status(e, student).equals("pending")));
				}
			}
			result.put(o("idEvent", e.get("idCalendarEvent"), "name", e.get("name"), "date", e.get("startDate"),
					"startTime", e.get("startTime"), "finishTime", e.get("endTime"), "confirmations", confirmations));
		}
		return result;
	}

	private JSONObject newCalendar(JSONObject p) throws Exception {
		String from = p.getString("startDate"), to = p.getString("endDate"), term = p.optString("searchTerm");
		boolean pendingOnly = p.optBoolean("fetchConfirmationStatusPending"), open;
		JSONArray rows = new JSONArray();
		for (JSONObject e : visibleEvents()) {
			if (e.getString("startDate").compareTo(to) > 0 || e.getString("endDate").compareTo(from) < 0
					|| !contains(e.getString("name") + " " + e.getString("description"), term)) continue;
			int[] counts = new int[3];
			for (Object id : vals(e.getJSONArray("students"))) {
				counts[List.of("confirmed", "declined", "pending").indexOf(e.getJSONObject("status").optString(id.toString(), "pending"))]++;
			}
			open = e.getString("confirmDueDate").compareTo(today()) >= 0;
			for (JSONObject student : mine) {
				String status = status(e, student);
				if (!in(e.getJSONArray("students"), student.get("idStudent"))
						|| pendingOnly && !(status.equals("pending") && e.getBoolean("isConfirmationRequired") && open)) continue;
				JSONObject destination = studentRow(student).put("scope", "student").put("id", student.get("idStudent"))
						.put("idCalendarDestination", e.getInt("idCalendarEvent") * 1000 + student.getInt("idStudent"));
				JSONObject row = o("idCalendarEvent", e.get("idCalendarEvent"), "name", e.get("name"), "description", e.get("description"),
						"location", e.get("location"), "startDate", e.get("startDate"), "endDate", e.get("endDate"), "startTime", e.get("startTime"),
						"endTime", e.get("endTime"), "isAllDay", e.get("isAllDay"), "idCalendarType", e.get("idCalendarType"),
						"idCalendarRecurrency", "none", "recurrencyEndDate", "", "idCalendarScope", "student", "idCalendarEventMaster", "",
						"idExternal", "", "idCalendarIcon", "", "isActive", true, "googleCalendarStatus", e.optString("googleCalendarStatus"),
						"conferenceLink", e.optString("conferenceLink"), "idMedia", e.optInt("idMedia"),
						"mediaURL", e.optString("mediaURL"), "thumbnailURL", e.optString("thumbnailURL"), "mimeType", e.optString("mimeType"),
						"isRead", in(e.optJSONArray("readBy"), code), "isConfirmationRequired", e.get("isConfirmationRequired"),
						"isConfirmationOpened", open, "confirmDueDate", e.get("confirmDueDate"), "confirmationStatus", status,
						"destination", destination, "reminders", new JSONArray(),
						"confirmations", o("confirmed", counts[0], "notConfirmed", counts[1], "notAnswered", counts[2]));
				rows.put(row);
			}
		}
		return o("events", rows);
	}

	// ---- documents and contract ----

	private JSONObject documents() throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject document : where("documents", x -> same(x.opt("idSchool"), school.opt("idSchool")))) {
			JSONObject row = o("isRead", in(document.optJSONArray("readBy"), code));
			for (String field : new String[] {"idSchoolDocument", "title", "mimeType", "documentLink", "documentURL", "documentText", "fileName"}) {
				row.put(field, document.opt(field) == null ? "" : document.get(field));
			}
			result.put(row);
		}
		return o("data", result);
	}

	private JSONObject recordView(Object idDocument) throws Exception {
		JSONObject document = find("documents", "idSchoolDocument", idDocument);
		if (document == null || !same(document.get("idSchool"), school.get("idSchool"))) throw new Fault("ER33", "Documento não encontrado");
		mark(document, "readBy", code);
		return new JSONObject();
	}

	private JSONObject acceptContract(int idDocument) throws Exception {
		if (idDocument != school.getJSONObject("contract").getInt("idDocument")) throw new Fault("ER25", "Contrato inválido");
		me.put("contractAccepted", idDocument);
		return new JSONObject();
	}

	private JSONObject contractEmail(String email) throws Exception {
		checkEmail(email);
		JSONObject contract = school.getJSONObject("contract");
		mail(email, contract.getString("title"), contract.getString("contents"));
		return new JSONObject();
	}

	// ---- medicines ----

	private JSONObject presentations() throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject presentation : all("presentations")) {
			result.put(copy(presentation).put("id", presentation.get("idPresentation")).put("name", presentation.get("presentationName")));
		}
		return o("presentations", result);
	}

	private JSONObject medicines(JSONObject student) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject medicine : where("medicines", x -> same(x.opt("idStudent"), student.opt("idStudent")))) list.put(medicine);
		return o("medicineTimeLimits", school.getJSONObject("medicineTimeLimits"), "studentMedicines", list);
	}

	private JSONObject medicine(Object idStudent, Object idMedicine) throws Exception {
		myStudent(idStudent, "ER41");
		for (JSONObject medicine : all("medicines")) {
			if (same(medicine.get("idStudent"), idStudent) && same(medicine.get("idMedicine"), idMedicine)) return medicine;
		}
		throw new Fault("ER33", "Medicamento não encontrado");
	}

	private JSONObject saveMedicine(JSONObject d, JSONObject medicine) throws Exception {
		myStudent(d.opt("idStudent"), "ER41");
		JSONArray times = d.optJSONArray("times");
		JSONObject limits = school.getJSONObject("medicineTimeLimits");
		if (medicine == null && d.optString("startDate").compareTo(today()) < 0) throw new Fault("ER49", "Início anterior a hoje");
		if (d.optString("endDate").compareTo(d.optString("startDate")) < 0) throw new Fault("ER50", "Início posterior ao término");
		if (d.optString("endDate").compareTo(today()) < 0) throw new Fault("ER51", "Período já encerrado");
		for (Object time : vals(times)) {
			if (limits.getBoolean("isEnabled") && !in(limits.getJSONArray("times"), time)) throw new Fault("ER69", "Horário fora dos permitidos");
		}
		if (medicine == null) medicine = add("medicines", o("idMedicine", nextId("medicines", "idMedicine"), "idMedia", 0, "mediaURL", ""));
		for (String field : new String[] {"idStudent", "medicineName", "dose", "idPresentation", "presentationName", "startDate", "endDate", "times"}) {
			medicine.put(field, d.opt(field));
		}
		setImage(medicine, d, "mediaURL");
		return o("idMedicine", medicine.get("idMedicine"));
	}

	// ---- notifications ----

	private List<JSONObject> conversations() throws Exception {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject student : mine) {
			JSONObject cls = find("classes", "idClass", student.get("idClass"));
			result.add(titles(studentRow(student).put("idNotificationChannel", 0).put("name2", cls == null ? "" : cls.getString("name"))
					.put("channelType", "").put("isSendEnabled", cls == null || cls.optBoolean("isSendEnabled", true)), cls));
			for (JSONObject channel : where("channels", c -> in(c.optJSONArray("students"), student.opt("idStudent")))) {
				result.add(titles(studentRow(student).put("idNotificationChannel", channel.get("idNotificationChannel")).put("name", channel.get("name"))
						.put("name2", student.get("name")).put("channelType", channel.get("channelType")).put("isSendEnabled", channel.get("isSendEnabled")), channel));
			}
		}
		return result;
	}

	/** The conversation's third name and its class and subject counts, as its class or channel record gives them. */
	private static JSONObject titles(JSONObject conversation, JSONObject record) throws Exception {
		JSONObject r = record == null ? new JSONObject() : record;
		return conversation.put("name3", r.optString("name3")).put("classCount", r.optInt("classCount")).put("subjectCount", r.optInt("subjectCount"));
	}

	private JSONObject conversation(Object idStudent, Object idChannel) throws Exception {
		for (JSONObject c : conversations()) {
			if (same(c.get("idStudent"), idStudent) && same(c.get("idNotificationChannel"), idChannel)) return c;
		}
		throw new Fault("ER35", "Destino inválido");
	}

	private boolean isFromMe(JSONObject n) throws Exception {
		return n.optBoolean("isFromResponsible") && same(n.get("fromID"), me.get("idResponsible"));
	}

	private boolean isRead(JSONObject n) throws Exception {
		return isFromMe(n) || in(n.optJSONArray("readBy"), code);
	}

	private List<JSONObject> myNotifications() throws Exception {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject c : conversations()) result.addAll(thread(c.get("idStudent"), c.get("idNotificationChannel")));
		return result;
	}

	private List<JSONObject> thread(Object idStudent, Object idChannel) throws Exception {
		return where("notifications", n -> same(n.opt("idStudent"), idStudent) && same(n.opt("idChannel"), idChannel));
	}

	private JSONArray contacts(String term) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject c : conversations()) {
			if (!contains(c.getString("name") + " " + c.getString("name2"), term)) continue;
			int unread = 0;
			for (JSONObject n : thread(c.get("idStudent"), c.get("idNotificationChannel"))) unread += isRead(n) ? 0 : 1;
			result.put(c.put("unreadNotificationCount", unread)
					.put("isStudentLogin", me.optBoolean("isStudentLogin")).put("isEnableSendAudio", school.optBoolean("isEnableSendAudio", true)));
		}
		return result;
	}

	private JSONObject contact(Object id, boolean isResponsible, String name, String role, String gender, Object channel, List<JSONObject> thread) throws Exception {
		int unread = 0;
		for (JSONObject n : thread) {
			if (same(n.get("fromID"), id) && n.optBoolean("isFromResponsible") == isResponsible && !isRead(n)) unread++;
		}
		return o("id", id, "isResponsible", isResponsible, "name", name, "role", role, "gender", gender, "isMe", false,
				"isClassTeacher", false, "isPrincipal", false, "unreadNotificationCount", unread, "idNotificationChannel", channel,
				"name2", "", "name3", "", "channelType", "", "classCount", 0, "subjectCount", 0, "idMedia", 0, "thumbnailURL", "");
	}

	private JSONObject notifications(JSONObject p) throws Exception {
		Object idStudent = p.get("forStudentId"), idChannel = p.opt("forChannelId");
		JSONObject student = myStudent(idStudent, "ER41"), c = conversation(idStudent, idChannel);
		List<JSONObject> thread = thread(idStudent, c.get("idNotificationChannel"));
		JSONArray contacts = new JSONArray().put(contact(me.get("idResponsible"), true, me.getString("name"), me.getString("kinshipName"),
				me.getString("gender"), idChannel, thread).put("isMe", true).put("thumbnailURL", me.optString("mediaURL")));
		for (JSONObject r : where("responsibles", x -> x != me && in(x.optJSONArray("students"), idStudent))) {
			contacts.put(contact(r.get("idResponsible"), true, r.getString("name"), r.getString("kinshipName"), r.getString("gender"), idChannel, thread)
					.put("idMedia", r.optInt("idMedia")).put("thumbnailURL", r.optString("mediaURL")));
		}
		for (JSONObject staff : where("staff", x -> in(x.optJSONArray("classes"), student.opt("idClass")))) {
			contacts.put(contact(staff.get("id"), false, staff.getString("name"), staff.getString("role"), staff.getString("gender"), idChannel, thread)
					.put("isClassTeacher", staff.get("isClassTeacher")).put("isPrincipal", staff.get("isPrincipal")).put("thumbnailURL", staff.get("thumbnailURL")));
		}
		int before = p.optInt("messagesBefore"), after = p.optInt("messagesAfter");
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject n : thread) {
			int id = n.getInt("idNotification");
			if ((before == 0 || id < before) && (after == 0 || id > after) && contains(n.optString("contents"), p.optString("search"))) page.add(n);
		}
		page = page.subList(Math.max(0, page.size() - 30), page.size());
		JSONArray list = new JSONArray();
		for (JSONObject n : page) {
			JSONObject row = o("isRead", isRead(n), "isFromMe", isFromMe(n), "idMedia", n.optInt("idMedia", n.getInt("idNotification")));
			for (String field : new String[] {"idNotification", "mimeType", "date", "time", "contents", "isFromResponsible", "fromID", "thumbnailURL", "mediaURL", "originalFileName"}) {
				if (n.has(field)) row.put(field, n.get(field));
			}
			list.put(row);
		}
		return o("contacts", contacts, "notifications", list);
	}

	private JSONObject readNotifications(JSONObject p) throws Exception {
		JSONObject c = conversation(p.get("forStudentId"), p.opt("forChannelId"));
		for (JSONObject n : thread(c.get("idStudent"), c.get("idNotificationChannel"))) {
			if (n.getInt("idNotification") <= p.optInt("idLastNotification", Integer.MAX_VALUE)) mark(n, "readBy", code);
		}
		return new JSONObject();
	}

	private JSONObject sendNotification(JSONObject d) throws Exception {
		JSONObject c = conversation(d.opt("idStudent"), d.opt("idNotificationChannel"));
		if (!c.optBoolean("isSendEnabled")) throw new Fault("ER35", "Canal não aceita mensagens");
		String mime = d.optString("mimeType", "text/plain"), hash = d.optString("uploadHash", ""), file = d.optString("filePath", "");
		JSONObject n = add("notifications", o("idNotification", nextId("notifications", "idNotification"), "idStudent", c.get("idStudent"),
				"idChannel", c.get("idNotificationChannel"), "fromID", me.get("idResponsible"), "isFromResponsible", true,
				"date", today(), "time", now().substring(11, 16), "mimeType", mime, "contents", mime.startsWith("text") ? d.optString("bytes") : "",
				"readBy", new JSONArray().put(code)));
		n.put("idMedia", n.getInt("idNotification"));
		String media = !file.isEmpty() ? file : !hash.isEmpty() && !hash.equals("null") ? hash : "";
		if (mime.startsWith("text")) media = "";
		else if (media.isEmpty()) throw new Fault("ER35", "Mensagem sem conteúdo");
		if (!media.isEmpty()) n.put("mediaURL", "media/" + media).put("thumbnailURL", mime.startsWith("image") ? "media/" + media : "");
		if (d.has("originalFileName")) n.put("originalFileName", d.get("originalFileName"));
		return o("idNotification", n.get("idNotification"), "idMedia", n.get("idMedia"), "mediaURL", n.optString("mediaURL"), "thumbnailURL", n.optString("thumbnailURL"));
	}

	/** The picture of a message, as doQueryImage reads it: data.image, one ISO-8859-1 character per byte. */
	private JSONObject notificationMedia(Object idNotification) throws Exception {
		for (JSONObject n : myNotifications()) {
			if (same(n.get("idNotification"), idNotification) && n.has("mediaURL")) {
				return o("image", new String(GatewayServer.media(n.getString("mediaURL").substring(6)), StandardCharsets.ISO_8859_1));
			}
		}
		throw new Fault("ER35", "Mensagem não encontrada");
	}

	// ---- report card ----

	private JSONObject reportCard() throws Exception {
		JSONObject card = find("reportCards", "idSchool", school.get("idSchool"));
		if (card == null) card = o("cycles", new JSONArray());
		JSONObject result = o("reportCardVideo", card.optString("reportCardVideo"), "cycles", new JSONArray());
		for (JSONObject cycle : objs(card.getJSONArray("cycles"))) {
			JSONArray students = new JSONArray();
			for (JSONObject row : objs(cycle.getJSONArray("students"))) {
				for (JSONObject student : mine) {
					if (!same(student.get("idStudent"), row.get("idStudent"))) continue;
					students.put(studentRow(student).put("groups", copy(row).get("groups")));
					// Items served are no longer new, as diaries() does for its values.
					for (JSONObject group : objs(row.getJSONArray("groups"))) {
						for (JSONObject subject : objs(group.getJSONArray("subjects"))) {
							for (JSONObject item : objs(subject.getJSONArray("items"))) item.put("isNew", false);
						}
					}
				}
			}
			result.getJSONArray("cycles").put(o("name", cycle.get("name"), "isActive", cycle.get("isActive"), "students", students));
		}
		return o("data", result);
	}

	// ---- cars, gates and trips ----

	private JSONArray cars() throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject car : where("cars", c -> same(c.opt("idResponsible"), me.opt("idResponsible")))) {
			result.put(copy(car).put("FK_idResponsible", car.get("idResponsible")));
		}
		return result;
	}

	private JSONObject car(Object idCar) throws Exception {
		JSONObject car = find("cars", "idCar", idCar);
		if (car == null || !same(car.get("idResponsible"), me.get("idResponsible"))) throw new Fault("ER56", "Veículo inválido");
		return car;
	}

	private JSONObject saveCar(JSONObject d, JSONObject car) throws Exception {
		if (d.optString("plate").trim().isEmpty()) throw new Fault("ER56", "Placa obrigatória");
		if (car == null) car = add("cars", o("idCar", nextId("cars", "idCar"), "idResponsible", me.get("idResponsible")));
		car.put("plate", d.getString("plate").trim().toUpperCase()).put("model", d.optString("model")).put("color", d.optString("color"))
				.put("isShared", d.optBoolean("isShared"));
		return o("idCar", car.get("idCar"), "FK_idResponsible", car.get("idResponsible"));
	}

	private JSONObject deleteCar(JSONObject car) throws Exception {
		remove("cars", car);
		JSONObject defaults = find("defaults", "registerCode", code);
		if (defaults != null && same(defaults.get("idCar"), car.get("idCar"))) defaults.put("idCar", 0);
		return new JSONObject();
	}

	private JSONArray gates() throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject gate : where("gates", g -> same(g.opt("idSchool"), school.opt("idSchool")))) result.put(gate);
		return result;
	}

	private JSONObject gate(Object idGate) throws Exception {
		JSONObject gate = find("gates", "idGate", idGate);
		if (gate == null || !same(gate.get("idSchool"), school.get("idSchool"))) throw new Fault("ER61", "Portão inválido");
		return gate;
	}

	private JSONObject defaults() throws Exception {
		JSONObject defaults = find("defaults", "registerCode", code);
		JSONArray result = new JSONArray();
		if (defaults != null) {
			JSONObject gate = gate(defaults.get("idGate")), row = o("idCar", 0, "FK_idResponsible", me.get("idResponsible"));
			JSONObject car = find("cars", "idCar", defaults.get("idCar"));
			if (car != null) row = copy(car).put("FK_idResponsible", car.get("idResponsible"));
			result.put(row.put("idGate", gate.get("idGate")).put("gateName", gate.get("name")).put("latitude", gate.get("latitude"))
					.put("longitude", gate.get("longitude")).put("gpsPerimeter", gate.get("gpsPerimeter")));
		}
		return o("arrivingAtSchoolDefault", result);
	}

	private JSONObject setDefaults(JSONObject d) throws Exception {
		gate(d.opt("idGate"));
		if (d.optInt("idCar") != 0) car(d.get("idCar"));
		JSONObject defaults = find("defaults", "registerCode", code);
		if (defaults == null) defaults = add("defaults", o("registerCode", code));
		defaults.put("idGate", d.get("idGate")).put("idCar", d.optInt("idCar"));
		return new JSONObject();
	}

	private JSONObject activeTrip() throws Exception {
		for (JSONObject trip : where("trips", t -> t.optString("registerCode").equals(code))) {
			if (trip.getString("status").equals("active")) return trip;
		}
		return null;
	}

	private JSONObject startTrip(JSONObject d) throws Exception {
		if (activeTrip() != null) throw new Fault("ER59", "Já existe um trajeto ativo");
		JSONObject defaults = find("defaults", "registerCode", code);
		Object idGate = d.has("idGate") ? d.get("idGate") : defaults == null ? null : defaults.get("idGate");
		int idCar = d.has("idCar") ? d.getInt("idCar") : defaults == null ? 0 : defaults.optInt("idCar");
		if (idCar != 0) car(idCar);
		JSONObject trip = add("trips", o("idTrip", nextId("trips", "idTrip"), "registerCode", code, "idGate", gate(idGate).get("idGate"),
				"idCar", idCar, "status", "active", "started", now(), "locations", new JSONArray()));
		return o("idTrip", trip.get("idTrip"));
	}

	private JSONObject myTrip(JSONObject d) throws Exception {
		JSONObject trip = d.optInt("idTrip") > 0 ? find("trips", "idTrip", d.get("idTrip")) : activeTrip();
		if (trip == null || !trip.getString("registerCode").equals(code) || !trip.getString("status").equals("active")) {
			throw new Fault("ER57", "Nenhum trajeto ativo");
		}
		return trip;
	}

	private JSONObject closeTrip(JSONObject d, String status) throws Exception {
		myTrip(d).put("status", status).put("finished", now());
		return new JSONObject();
	}

	private JSONObject sendLocation(JSONObject d) throws Exception {
		JSONObject location = copy(d).put("received", now());
		location.remove("nodata");
		myTrip(d).getJSONArray("locations").put(location);
		return new JSONObject();
	}

	// ---- health check-in ----

	private JSONObject measurement(Object idReference, Object idQuestion) throws Exception {
		for (JSONObject m : all("measurements")) {
			if (same(m.get("idReference"), idReference) && same(m.get("idQuestion"), idQuestion) && m.getString("date").equals(today())) return m;
		}
		return null;
	}

	private JSONArray checkin() throws Exception {
		JSONArray result = new JSONArray();
		List<JSONObject> questions = where("checkinQuestions", q -> same(q.opt("idSchool"), school.opt("idSchool")));
		for (JSONObject student : mine) {
			JSONArray list = new JSONArray();
			String symptoms = "NONE";
			for (JSONObject question : questions) {
				JSONObject m = measurement(student.get("idReference"), question.get("idQuestion")), row = copy(question);
				row.remove("idSchool");
				list.put(row.put("idMeasurement", m == null ? 0 : m.getInt("idMeasurement")).put("value", m == null ? "" : m.getString("value")));
				// NONE: not answered today; FALSE: answered, no symptom; TRUE: a yes/no question answered "Yes".
				if (m != null && !symptoms.equals("TRUE")) symptoms = question.getString("type").equals("YESNO") && m.getString("value").equals("Yes") ? "TRUE" : "FALSE";
			}
			JSONObject row = studentRow(student).put("date", today()).put("hasSymptoms", symptoms)
					.put("preventChanges", student.optBoolean("preventChanges")).put("isHealthAbsence", student.optBoolean("isHealthAbsence")).put("questions", list);
			if (school.has("checkinLink")) row.put("externalLink", school.get("checkinLink"));
			result.put(row);
		}
		return result;
	}

	private JSONObject saveMeasurements(JSONArray list) throws Exception {
		for (JSONObject in : objs(list)) {
			JSONObject student = null;
			for (JSONObject s : mine) student = same(s.get("idReference"), in.opt("idReference")) ? s : student;
			if (student == null) throw new Fault("ER41", "Aluno inválido");
			if (where("checkinQuestions", q -> same(q.opt("idQuestion"), in.opt("idQuestion")) && same(q.opt("idSchool"), school.opt("idSchool"))).isEmpty()) {
				throw new Fault("ER33", "Pergunta inválida");
			}
			JSONObject m = measurement(in.get("idReference"), in.get("idQuestion"));
			if (m == null) {
				m = add("measurements", o("idMeasurement", nextId("measurements", "idMeasurement"), "idReference", in.get("idReference"),
						"idQuestion", in.get("idQuestion"), "date", today()));
			}
			m.put("value", in.optString("value"));
		}
		return o("message", "");
	}

	// ---- timeline and surveys ----

	private List<JSONObject> visibleTimelines() throws Exception {
		List<JSONObject> list = where("timelines", t -> same(t.opt("idSchool"), school.opt("idSchool"))
				&& (t.optJSONArray("students").length() == 0 || isMine(t.optJSONArray("students"))));
		list.sort(Comparator.comparing(t -> t.optString("sortOrder")));
		return list;
	}

	private JSONArray timelines(boolean publishOnly) throws Exception {
		JSONArray result = new JSONArray();
		for (JSONObject t : visibleTimelines()) {
			if (publishOnly && !t.optBoolean("responsibleCanPublish")) continue;
			JSONObject row = copy(t).put("idReferenceFollower", me.get("idResponsible"));
			row.remove("students");
			result.put(row);
		}
		return result;
	}

	private List<JSONObject> visiblePosts() throws Exception {
		List<Object> ids = new ArrayList<>();
		for (JSONObject t : visibleTimelines()) ids.add(t.get("idTimeline"));
		List<JSONObject> list = where("posts", post -> ids.contains(post.opt("idTimeline")));
		list.sort(Comparator.comparingInt(post -> -post.optInt("idPost")));
		return list;
	}

	private JSONObject author(int idAuthor) throws Exception {
		JSONObject staff = find("staff", "id", idAuthor);
		if (staff != null) {
			return o("idAuthor", idAuthor, "authorName", staff.get("name"), "authorRole", staff.get("role"), "authorGender", staff.get("gender"),
					"authorType", staff.get("type"), "authorIsPrincipal", staff.get("isPrincipal"), "authorAvatarIdMediaContent", 0,
					"authorThumbnailURL", staff.get("thumbnailURL"));
		}
		JSONObject r = find("responsibles", "idResponsible", idAuthor);
		return o("idAuthor", idAuthor, "authorName", r.get("name"), "authorRole", r.get("kinshipName"), "authorGender", r.get("gender"),
				"authorType", "responsible", "authorIsPrincipal", false, "authorAvatarIdMediaContent", 0, "authorThumbnailURL", r.optString("mediaURL"));
	}

	private JSONObject answers(Object idSurveyDocument) throws Exception {
		for (JSONObject answer : all("surveyAnswers")) {
			if (answer.getString("registerCode").equals(code) && same(answer.get("idSurveyDocument"), idSurveyDocument)) return answer;
		}
		return null;
	}

	private JSONObject postRow(JSONObject post) throws Exception {
		JSONObject t = find("timelines", "idTimeline", post.get("idTimeline")), content = copy(post.getJSONObject("contentJSON"));
		String stamp = post.getString("timestamp");
		JSONObject row = author(post.getInt("idAuthor"));
		if (post.getInt("postType") == 6) {
			JSONObject survey = content.getJSONObject("content");
			JSONObject posted = answers(survey.get("idSurveyDocument"));
			List<JSONObject> given = posted == null ? List.of() : objs(posted.getJSONArray("answers"));
			survey.put("isAnswerPosted", posted != null);
			for (JSONObject question : objs(survey.getJSONArray("questions"))) {
				question.put("answer", "");
				for (JSONObject option : objs(question.getJSONArray("options"))) option.put("selected", false);
				for (JSONObject answer : given) {
					if (!same(answer.get("idSurveyQuestion"), question.get("idSurveyQuestion"))) continue;
					question.put("answer", answer.optString("answer"));
					for (JSONObject option : objs(question.getJSONArray("options"))) option.put("selected", same(option.get("idSurveyOption"), answer.opt("idSurveyOption")));
				}
			}
		}
		for (Object[] kv : new Object[][] {{"idPost", post.get("idPost")}, {"idTimeline", t.get("idTimeline")}, {"timelineName", t.get("description")},
				{"timelineOwner", t.get("owner")}, {"timelineOwnerGender", t.get("ownerGender")}, {"timelineThumbnailURL", t.get("thumbnailURL")},
				{"timelineIdMediaContent", t.getString("idMediaContent")}, {"timestamp", stamp}, {"originalTimestamp", stamp},
				{"readTimestamp", post.has("readAt") ? post.getJSONObject("readAt").optString(code) : ""},
				{"numberOfRates", 0}, {"numberOfShares", 0}, {"numberOfComments", 0}, {"idOriginalPost", 0}, {"idOriginalAuthor", 0},
				{"originalAuthorName", ""}, {"originalAuthorRole", ""}, {"idOriginalTimeline", 0}, {"originalTimelineName", ""},
				{"originalTimelineOwner", ""}, {"postType", post.get("postType")}, {"contentJSON", content}, {"pageIndex", post.getString("idPost")},
				{"canEdit", code.equals(post.optString("byResponsible"))}, {"isRead", in(post.optJSONArray("readBy"), code) ? 1 : 0},
				{"idFeed", post.get("idPost")}}) {
			row.put((String) kv[0], kv[1]);
		}
		return row;
	}

	private JSONArray feed(JSONObject d) throws Exception {
		JSONArray types = d.optJSONArray("postTypeFilter"), timelines = d.optJSONArray("timelineFilter"), result = new JSONArray();
		int before = d.optInt("beforePageIndex"), after = d.optInt("afterPageIndex");
		String date = d.optString("postDate");
		for (JSONObject post : visiblePosts()) {
			int id = post.getInt("idPost");
			if ((types == null || in(types, post.get("postType"))) && (timelines == null || in(timelines, post.get("idTimeline")))
					&& (before == 0 || id < before) && (after == 0 || id > after) && contains(post.getJSONObject("contentJSON").toString(), d.optString("searchTerm"))
					&& (date.isEmpty() || post.getString("timestamp").substring(0, 10).replace("-", "").compareTo(date) <= 0) && result.length() < 20) {
				result.put(postRow(post));
			}
		}
		return result;
	}

	private JSONObject initialScreen(JSONArray types) throws Exception {
		JSONArray filters = new JSONArray();
		List<Integer> seen = new ArrayList<>();
		for (JSONObject post : visiblePosts()) {
			int type = post.getInt("postType");
			String key = switch (type) {
				case 1 -> "filter_post_text"; case 2 -> "filter_post_diary"; case 3 -> "filter_post_finance"; case 4 -> "filter_post_album";
				case 6 -> "filter_post_survey"; case 7 -> "filter_post_meal"; case 8 -> "filter_post_medicine"; case 10 -> "filter_post_classroom";
				default -> "";
			};
			if (!key.isEmpty() && !seen.contains(type)) {
				seen.add(type);
				filters.put(o("idPostType", type, "translationKey", key));
			}
		}
		return o("followedTimelines", timelines(false), "timelinesCanPublish", timelines(true), "authorData", author(me.getInt("idResponsible")),
				"postTypesForFilter", filters, "posts", feed(o("postTypeFilter", types == null ? JSONObject.NULL : types)));
	}

	private JSONObject createPost(JSONObject d) throws Exception {
		JSONObject timeline = null;
		for (JSONObject t : visibleTimelines()) timeline = same(t.get("idTimeline"), d.opt("idTimeline")) && t.optBoolean("responsibleCanPublish") ? t : timeline;
		if (timeline == null || !d.has("contentJSON")) throw new Fault("ER33", "Sem permissão para publicar");
		JSONObject post = add("posts", o("idPost", nextId("posts", "idPost"), "idTimeline", timeline.get("idTimeline"), "idAuthor", me.get("idResponsible"),
				"postType", d.optInt("idPostType", 1), "timestamp", now(), "contentJSON", d.get("contentJSON"), "byResponsible", code,
				"readBy", new JSONArray().put(code)));
		return o("timestamp", post.get("timestamp"), "pageIndex", post.getString("idPost"), "idPost", post.get("idPost"));
	}

	private JSONObject deletePost(Object idPost) throws Exception {
		JSONObject post = find("posts", "idPost", idPost);
		if (post == null || !code.equals(post.optString("byResponsible"))) throw new Fault("ER33", "Sem permissão para excluir");
		remove("posts", post);
		return new JSONObject();
	}

	private JSONObject readPosts(JSONArray types, JSONArray ids) throws Exception {
		for (JSONObject post : visiblePosts()) {
			if ((types == null || in(types, post.get("postType"))) && (ids == null || in(ids, post.get("idPost")))) {
				post.put("readAt", (post.has("readAt") ? post.getJSONObject("readAt") : new JSONObject()).put(code, now()));
				mark(post, "readBy", code);
			}
		}
		return new JSONObject();
	}

	private JSONObject setAnswer(JSONObject p) throws Exception {
		boolean found = false;
		for (JSONObject post : visiblePosts()) {
			JSONObject survey = post.getJSONObject("contentJSON").optJSONObject("content");
			found |= post.getInt("postType") == 6 && same(survey.get("idSurveyDocument"), p.opt("idSurveyDocument"));
		}
		if (!found) throw new Fault("ER33", "Pesquisa não encontrada");
		JSONObject answer = answers(p.get("idSurveyDocument"));
		if (answer == null) answer = add("surveyAnswers", o("registerCode", code, "idSurveyDocument", p.get("idSurveyDocument")));
		answer.put("answers", p.optJSONArray("answers") == null ? new JSONArray() : p.getJSONArray("answers")).put("idPost", p.opt("idPost"));
		return new JSONObject();
	}

	// ---- uploads ----

	private JSONObject uploadUrls(JSONArray mimeTypes) throws Exception {
		JSONArray result = new JSONArray();
		for (Object mime : mimeTypes == null ? List.of() : vals(mimeTypes)) {
			String path = "uploads/" + GatewayServer.nextUpload() + "." + mime.toString().replaceAll(".*/", "").replace("jpeg", "jpg");
			result.put(o("filePath", path, "uploadUrl", "upload/" + path, "downloadUrl", "media/" + path));
		}
		return o("uploadURLs", result);
	}
}
