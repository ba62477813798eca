/*
 * Part of the API server stand-in (see Main): the sample data, loaded once (event days and news ages are made
 * relative to the moment of loading), the users that connect, and what every answer is computed from.
 * An event's state follows the clock: not started before kick-off, live for 105 minutes (first half, half time,
 * second half), then finished; only the incidents and commentary up to the current minute are shown.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Data {

	static final int[] GOALS = {7, 8, 18, 28}, PENALTIES = {8, 28}, MISSED = {9, 19};

	final JsonObject root;
	final long loaded = now();
	final List<JsonObject> countries = new ArrayList<>();
	final Map<Integer, JsonObject> tournaments = new LinkedHashMap<>(), teams = new LinkedHashMap<>();
	final Map<Integer, JsonObject> players = new LinkedHashMap<>(), users = new LinkedHashMap<>();
	final List<Ev> events = new ArrayList<>();
	final List<JsonObject> news = new ArrayList<>();
	final List<String> languages = new ArrayList<>();
	final Map<String, Integer> tokens = new HashMap<>();
	int nextUid = 1000;
	long lastUt;

	/** One event: its data entry, kick-off time and incidents [minute, type, player_id]. */
	static class Ev {
		JsonObject src;
		int eid, tid, tsId, home, away;
		long start;
		final List<int[]> incidents = new ArrayList<>();
	}

	Data(String file) throws Exception {
		root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : root.getAsJsonArray("languages")) languages.add(e.getAsString());
		for (JsonElement e : root.getAsJsonArray("countries")) countries.add(e.getAsJsonObject());
		for (JsonElement e : root.getAsJsonArray("tournaments")) tournaments.put(i(e, "sp_tid"), e.getAsJsonObject());
		for (JsonElement e : root.getAsJsonArray("teams")) {
			JsonObject t = e.getAsJsonObject();
			int pid = i(t, "pid");
			teams.put(pid, t);
			// players: [name, shirt number, formation position (line*10+slot; 0 = substitute)]; id = pid*100+number
			for (JsonElement pe : t.getAsJsonArray("players")) {
				JsonArray p = pe.getAsJsonArray();
				int no = p.get(1).getAsInt();
				players.put(pid * 100 + no, o("id", pid * 100 + no, "pid", pid, "name", p.get(0).getAsString(), "no", no, "pos", p.get(2).getAsInt()));
			}
		}
		LocalDate today = LocalDate.now();
		for (JsonElement e : root.getAsJsonArray("events")) {
			JsonObject s = e.getAsJsonObject();
			Ev ev = new Ev();
			ev.src = s;
			ev.eid = i(s, "eid");
			ev.tid = i(s, "sp_tid");
			ev.tsId = i(s, "ts_id");
			ev.home = i(s, "home");
			ev.away = i(s, "away");
			// "ago": minutes since kick-off; "in": minutes to kick-off; else "day" offset from today and "time"
			if (s.has("ago")) ev.start = loaded - s.get("ago").getAsLong() * 60;
			else if (s.has("in")) ev.start = loaded + s.get("in").getAsLong() * 60;
			else ev.start = today.plusDays(i(s, "day")).atTime(LocalTime.parse(s.get("time").getAsString()))
				.atZone(ZoneId.systemDefault()).toEpochSecond();
			if (s.has("incidents"))
				for (JsonElement ie : s.getAsJsonArray("incidents")) {
					JsonArray a = ie.getAsJsonArray();
					ev.incidents.add(new int[]{a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()});
				}
			events.add(ev);
		}
		events.sort(Comparator.comparingLong(ev -> ev.start));
		for (JsonElement e : root.getAsJsonArray("news")) news.add(e.getAsJsonObject());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A strictly growing update stamp, so that "since" reads never miss a change made in the same second. */
	long ut() {
		lastUt = Math.max(now(), lastUt + 1);
		return lastUt;
	}

	static int i(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? 0 : v.getAsInt();
	}

	static String s(JsonObject o, String key, String def) {
		JsonElement v = o.get(key);
		return v == null || v.isJsonNull() ? def : v.getAsString();
	}

	/** Builds an object from key, value pairs. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
		return o;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(String.valueOf(v));
	}

	/** A text in the language asked for, or English, from {"en": .., "de": ..} or a plain string. */
	static String text(JsonElement v, String lang) {
		if (v == null) return "";
		if (!v.isJsonObject()) return v.getAsString();
		JsonObject t = v.getAsJsonObject();
		return t.has(lang) ? t.get(lang).getAsString() : t.has("en") ? t.get("en").getAsString() : "";
	}

	static boolean in(int v, int[] set) {
		for (int x : set) if (x == v) return true;
		return false;
	}

	// ---- lookups ----

	Ev event(int eid) {
		for (Ev e : events) if (e.eid == eid) return e;
		return null;
	}

	List<Ev> events(Predicate<Ev> p) {
		List<Ev> l = new ArrayList<>();
		for (Ev e : events) if (p.test(e)) l.add(e);
		return l;
	}

	/** A country by id, code ("gb_en"), two-letter prefix of a code ("gb") or language code; null if none. */
	JsonObject country(String key) {
		for (JsonObject c : countries)
			if (String.valueOf(i(c, "id")).equals(key) || s(c, "code", "").equalsIgnoreCase(key)) return c;
		for (JsonObject c : countries)
			if (s(c, "code", "").toLowerCase().startsWith(key.toLowerCase() + "_") || s(c, "lang", "").equalsIgnoreCase(key)) return c;
		return null;
	}

	// ---- event state ----

	int minutesPlayed(Ev e) {
		return (int) Math.floor((now() - e.start) / 60.0);
	}

	String status(Ev e) {
		int m = minutesPlayed(e);
		if (e.src.has("status")) return e.src.get("status").getAsString(); // e.g. "cancelled", "postponed"
		return m < 0 ? "notstarted" : m >= 105 ? "finished" : "inprogress";
	}

	/** Match minute shown: 1-45 in the first half, 45 at half time, 46-90 in the second, 90 when finished. */
	int minute(Ev e) {
		int m = minutesPlayed(e);
		if (m < 0) return 0;
		if (m < 45) return m + 1;
		if (m < 60) return 45;
		return Math.min(90, m - 14);
	}

	int statusCode(Ev e) {
		String st = status(e);
		if (st.equals("finished")) return 6;
		if (!st.equals("inprogress")) return st.equals("notstarted") ? 1 : 5;
		int m = minutesPlayed(e);
		return m < 45 ? 2 : m < 60 ? 10 : 3;
	}

	List<int[]> incidents(Ev e) {
		List<int[]> l = new ArrayList<>();
		int min = status(e).equals("finished") ? 999 : minute(e);
		for (int[] i : e.incidents) if (i[0] <= min) l.add(i);
		return l;
	}

	int teamOf(int playerId) {
		JsonObject p = players.get(playerId);
		return p == null ? 0 : i(p, "pid");
	}

	/** Goals of a team: its players' goals and the other side's own goals (type 10). */
	int score(Ev e, int pid) {
		int n = 0;
		for (int[] i : incidents(e)) {
			int t = teamOf(i[2]);
			if (in(i[1], GOALS) && t == pid || i[1] == 10 && t != pid) n++;
		}
		return n;
	}

	int count(Ev e, int pid, int... types) {
		int n = 0;
		for (int[] i : incidents(e)) if (teamOf(i[2]) == pid && in(i[1], types)) n++;
		return n;
	}

	// ---- JSON of the things ----

	int followers(String kind, int id) {
		int n = 0;
		for (JsonObject u : users.values()) {
			JsonObject f = u.getAsJsonObject("follow").getAsJsonObject(kind).getAsJsonObject(String.valueOf(id));
			if (f != null && s(f, "status", "0").equals("1")) n++;
		}
		return n;
	}

	long nextGameday(Predicate<Ev> p) {
		for (Ev e : events) if (p.test(e) && e.start > now()) return e.start;
		return 0;
	}

	JsonObject team(int pid) {
		JsonObject t = teams.get(pid);
		if (t == null) return null;
		return o("pid", pid, "gender", s(t, "gender", "male"), "countryFK", i(t, "countryFK"), "p_name", s(t, "p_name", ""),
			"o_name", s(t, "o_name", s(t, "p_name", "")), "s_name", s(t, "s_name", ""), "image_16", "", "image_32", "", "image_70", "",
			"image_background", "", "color_code", s(t, "color_code", "777777"),
			"next_gameday", nextGameday(e -> e.home == pid || e.away == pid),
			"followers_count", i(t, "followers") + followers("teams", pid), "te_ut", loaded, "sp_tid", i(t, "sp_tid"));
	}

	JsonObject tournament(int tid) {
		JsonObject t = tournaments.get(tid);
		if (t == null) return null;
		return o("sp_tid", tid, "gender", s(t, "gender", "male"), "countryFK", i(t, "countryFK"), "confederation", s(t, "confederation", ""),
			"division", i(t, "division"), "name", s(t, "name", ""), "name_official", s(t, "name_official", s(t, "name", "")),
			"image_16", "", "image_32", "", "image_70", "", "image_background", "", "color_code", s(t, "color_code", "777777"),
			"so_web", s(t, "so_web", ""), "so_facebook", "", "so_youtube", "", "so_twitter", "", "so_instagram", "",
			"next_gameday", nextGameday(e -> e.tid == tid), "followers_count", i(t, "followers") + followers("tournaments", tid), "to_ut", loaded);
	}

	JsonObject player(int id) {
		JsonObject p = players.get(id);
		if (p == null) return null;
		String name = s(p, "name", "");
		int pos = i(p, "pos");
		String[] types = {"substitute", "goalkeeper", "defender", "midfielder", "forward"};
		return o("player_id", id, "p_name", name, "o_name", name, "s_name", name.substring(name.lastIndexOf(' ') + 1),
			"type", types[Math.min(4, pos / 10)], "gender", "male", "countryFK", i(teams.get(i(p, "pid")), "countryFK"),
			"ratings_overall", 0, "ratings_last_5_games", 0, "height", 170 + id % 25, "weight", 65 + id % 20, "birth_date", "",
			"image", "", "facebook", "", "instagram", "", "twitter", "", "p_ut", loaded);
	}

	JsonObject event(Ev e) {
		JsonObject t = tournaments.get(e.tid), s = e.src;
		String st = status(e);
		boolean live = st.equals("inprogress");
		int played = minutesPlayed(e);
		boolean started = played >= 0 && !st.equals("cancelled") && !st.equals("postponed");
		JsonObject t1 = team(e.home), t2 = team(e.away);
		return o("eid", e.eid, "sp_tid", e.tid, "tournamentFK", e.tid, "tournament_name", s(t, "name", ""), "tournament_stageFK", e.tsId,
			"gender", s(t, "gender", "male"), "countryFK", i(t, "countryFK"), "status_type", st, "status_descFK", statusCode(e),
			"start_ts", e.start, "pid_1", e.home, "pid_1_score", started ? String.valueOf(score(e, e.home)) : "",
			"pid_2_score", started ? String.valueOf(score(e, e.away)) : "", "pid_2", e.away,
			"checkins_count", 0, "likes_count", 0, "ratings_avg", 0, "analysis_count", 0, "bet_1_avg", 0, "bet_x_avg", 0, "bet_2_avg", 0, "bets_count", 0,
			"prop_live", live ? "1" : "0", "prop_h1started_ts", started ? e.start : 0, "prop_h2started_ts", started && played >= 60 ? e.start + 3600 : 0,
			"prop_venue_name", s(s, "venue", ""), "prop_refereeFK", s.has("referee") ? Math.abs(s(s, "referee", "").hashCode() % 10000) : 0,
			"prop_referee_name", s(s, "referee", ""), "prop_lineup_confirmed", e.start - now() < 3600 ? "1" : "0",
			"prop_round", i(s, "round"), "prop_spectators", started ? i(s, "spectators") : 0, "gcm_update_id", 0,
			"e_ut", live ? now() : st.equals("finished") ? e.start + 6300 : loaded, "del", "0",
			"pid_1_red", count(e, e.home, 15, 16), "pid_2_red", count(e, e.away, 15, 16),
			"prop_livestats", s.has("commentary") || s.has("stats") ? 1 : 0,
			"p1_name", s(t1, "p_name", ""), "p2_name", s(t2, "p_name", ""), "teams", Main.arr(List.of(t1, t2)));
	}

	JsonArray events(List<Ev> l) {
		JsonArray a = new JsonArray();
		for (Ev e : l) a.add(event(e));
		return a;
	}

	JsonObject news(JsonObject n) {
		long published = loaded - (long) (n.get("ago").getAsDouble() * 3600);
		int id = i(n, "id");
		String domain = s(n, "domain", "news.example");
		return o("news_id", id, "domain", "http://" + domain + "/", "url", "http://" + domain + "/article/" + id, "language", s(n, "lang", "en"),
			"sp_tid", i(n, "sp_tid"), "eid", i(n, "eid"), "pid1", i(n, "pid1"), "pid2", i(n, "pid2"),
			"image_url", "", "image_url_128", "", "image_url_96", "", "image_url_64", "",
			"headline1", s(n, "h1", ""), "headline2", s(n, "h2", ""), "published", published, "leading", s(n, "lead", ""));
	}

	// ---- users ----

	JsonObject newUser(int uid, String country, String language) {
		JsonObject u = o("uid", uid, "username", "user" + uid, "name", "", "picture", "", "language", language, "country", country,
			"settings", new JsonObject(), "devices", new JsonObject(), "accounts", new JsonArray(),
			"follow", o("teams", new JsonObject(), "tournaments", new JsonObject(), "events", new JsonObject()));
		users.put(uid, u);
		nextUid = Math.max(nextUid, uid + 1);
		return u;
	}

	/** The stored follow entry in the shape the app's user_follow_* readers take. */
	JsonObject follow(JsonObject u, String kind, String id) {
		JsonObject f = u.getAsJsonObject("follow").getAsJsonObject(kind).getAsJsonObject(id);
		String uid = s(u, "uid", "0"), st = s(f, "status", "0");
		long ut = f.get("ut").getAsLong();
		switch (kind) {
			case "teams":
				return o("id", f.get("id"), "uid", uid, "pid", id, "following_status", st, "points_overall", 0, "points_last_30_days", 0, "ufte_ut", ut);
			case "tournaments":
				return o("id", f.get("id"), "uid", uid, "sp_tid", id, "following_status", st, "points_overall", 0, "points_last_30_days", 0, "ufto_ut", ut);
			default:
				return o("id", f.get("id"), "uid", uid, "eid", id, "following_status", st, "checked_in", "0", "liked", "0", "ufe_ut", ut);
		}
	}

	void setFollow(JsonObject u, String kind, String id, String status) {
		JsonObject all = u.getAsJsonObject("follow").getAsJsonObject(kind);
		JsonObject f = all.getAsJsonObject(id);
		if (f == null) all.add(id, f = o("id", all.size() + 1 + 1000 * i(u, "uid")));
		f.addProperty("status", status);
		f.addProperty("ut", ut());
	}

	boolean follows(JsonObject u, String kind, int id) {
		JsonObject f = u.getAsJsonObject("follow").getAsJsonObject(kind).getAsJsonObject(String.valueOf(id));
		return f != null && s(f, "status", "0").equals("1");
	}
}
