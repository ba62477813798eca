/*
 * Part of the API server stand-in (see Main): the program's paths (base https://api.scoreapp.example), each
 * answered in the shape the screen or task that asks for it reads (ui/fragments onDataReceived, ConnectActivity,
 * utils/task and utils/gcm tasks, the contracts in database/, db/ and b/a/).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import server.Data.Ev;
import server.Main.Fail;
import server.Main.Req;

/**
 * Answers each request with a JSON object built from the in-memory Data: answer checks the
 * signature, resolves the access token to a user, routes on the first path segments to one handler
 * per resource, and stamps the result with the Android version and the current time. Handlers read
 * and change Data directly (users, tokens, follows), so a connect or a follow is seen by every
 * later request. Errors leave as Fail exceptions carrying an HTTP status and an error code. The
 * event, team and tournament handlers share the helpers that count incidents, standings, scorers,
 * bookings and news.
 */
class Api {

	static JsonObject answer(Data d, Req r) {
		Main.checkSignature(r);
		String a = r.seg(0), b = r.seg(1), c = r.seg(2);
		JsonObject user = null;
		String token = r.header("X-Privania-Access-Token");
		// Token lookup is skipped for connect, so a stale token still lets the app sign in again
		// and receive a new one.
		boolean connecting = a.equals("accounts") && b.equals("connect");
		// An unknown token fails with 401. With no token at all, user stays null, and only the
		// handlers that call need reject the request.
		if (token != null && !token.isEmpty() && !connecting) {
			Integer uid = d.tokens.get(token);
			if (uid == null) throw new Fail(401, 10004, "Unknown or expired access token");
			user = d.users.get(uid);
		}
		JsonObject out;
		// Order matters: any POST whose second segment is follow goes to follow, with the first
		// segment as kind, before the resource branches. accounts receives b and c joined by a
		// slash, so accounts/connect arrives as connect/.
		if (a.equals("accounts") && r.method.equals("POST")) out = accounts(d, r, b + "/" + c, user);
		else if (b.equals("follow") && r.method.equals("POST")) out = follow(d, r, a, need(user));
		else if (a.equals("users") && !b.isEmpty()) out = users(d, r, b);
		else if (a.equals("events")) out = events(d, r, b, c);
		else if (a.equals("tournaments")) out = tournaments(d, r, b, c);
		else if (a.equals("teams")) out = teams(d, r, b, c);
		else if (a.equals("categories") && b.equals("countries")) out = categories(d, c, r.seg(3));
		else throw new Fail(404, 404, "No such path: " + r.path);
		// Only answers that succeed reach this point; each one gets the Android version from the
		// data root and the current time as msut.
		out.add("version", Data.o("ANDROID", d.root.get("android_version")));
		out.addProperty("msut", Data.now());
		return out;
	}

	static JsonObject need(JsonObject user) {
		if (user == null) throw new Fail(401, 10004, "Not signed in (no access token)");
		return user;
	}

	/**
	 * Returned rather than thrown, so callers write throw notFound(...).
	 */
	static Fail notFound(String what) {
		return new Fail(404, 404, what + " not found");
	}

	/**
	 * Any id that is not a number becomes -1 instead of throwing, so a bad id reaches the callers'
	 * not-found checks. This includes the text null that String.valueOf gives for a missing
	 * parameter.
	 */
	static int id(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- accounts ----

	static JsonObject accounts(Data d, Req r, String what, JsonObject user) {
		// An empty third segment leaves a trailing slash, which is why the cases end in a slash.
		switch (what) {
			case "connect/":
				return connect(d, r);
			case "settings/":
				// Each field of the request JSON overwrites the same key of the stored settings.
				// Keys that are not sent are kept, and the whole merged object is returned.
				JsonObject settings = need(user).getAsJsonObject("settings");
				for (Map.Entry<String, JsonElement> e : r.json.entrySet()) settings.add(e.getKey(), e.getValue());
				return Data.o("settings", settings);
			case "gcm/register":
				String reg = r.param("gcm_reg_id");
				if (reg == null || reg.isEmpty()) throw new Fail(400, 400, "gcm_reg_id missing");
				// Devices are keyed by registration id. Registering the same id again replaces its
				// stored JSON and leaves the count unchanged. need also guarantees that user is
				// not null on the next line.
				need(user).getAsJsonObject("devices").add(reg, r.json);
				return Data.o("status", 1, "gcm_reg_id", reg, "devices", user.getAsJsonObject("devices").size());
			default:
				throw new Fail(404, 404, "No such path: " + r.path);
		}
	}

	/** Finds the user by uid or by a Google account, or creates one; every connect opens a new session. */
	static JsonObject connect(Data d, Req r) {
		String country = r.param("country"), language = r.param("language");
		JsonArray accounts = new JsonArray();
		try {
			// If the accounts field is missing or is not a JSON array, the list stays empty, so
			// the lookup falls back to uid alone.
			accounts = JsonParser.parseString(r.body.getOrDefault("accounts", "[]")).getAsJsonArray();
		} catch (RuntimeException ignored) {
		}
		JsonObject user = d.users.get(id(String.valueOf(r.param("uid"))));
		// Only accounts of type com.google identify a user. Once one matches, user is no longer
		// null and later matches are ignored, so the first user in d.users iteration order wins.
		for (JsonElement acc : accounts)
			for (JsonObject u : d.users.values())
				if (user == null && acc.getAsJsonObject().get("account_type").getAsString().equals("com.google") && u.getAsJsonArray("accounts").contains(acc))
					user = u;
		boolean created = user == null;
		if (created) {
			// A uid that was sent but not found is kept for the new user. Without a positive uid,
			// d.nextUid is used. Country defaults to empty and language to en.
			int uid = id(String.valueOf(r.param("uid")));
			user = d.newUser(uid > 0 ? uid : d.nextUid, country == null ? "" : country, language == null ? "en" : language);
		}
		// Accounts are merged without duplicates, so a returning device adds only the ones that
		// are new.
		for (JsonElement acc : accounts) if (!user.getAsJsonArray("accounts").contains(acc)) user.getAsJsonArray("accounts").add(acc);
		if (country != null) user.addProperty("country", country);
		if (language != null) user.addProperty("language", language);
		// Each connect adds a fresh token of 32 hex characters. Earlier tokens stay valid in
		// d.tokens.
		String token = UUID.randomUUID().toString().replace("-", "");
		int uid = Data.i(user, "uid");
		d.tokens.put(token, uid);
		// Counters that are not tracked are fixed at zero, with level 1. Only the team and
		// tournament counts reflect active follows. The follow lists use since 0, so every follow
		// with a positive ut is sent.
		JsonObject u = Data.o("uid", uid, "username", user.get("username"), "name", user.get("name"), "picture", user.get("picture"),
			"language", user.get("language"), "country", user.get("country"), "points_overall", 0, "points_last_30_days", 0,
			"friends_count", 0, "followers_count", 0, "tournaments_count", count(user, "tournaments"), "teams_count", count(user, "teams"),
			"posts_count", 0, "predictions_count", 0, "analysis_count", 0, "checkins_count", 0, "likes_count", 0,
			"privania_score", 0, "privania_level", 1, "status", 1, "uut", Data.now(),
			"user_follow_tournaments", followList(d, user, "tournaments", 0), "user_follow_teams", followList(d, user, "teams", 0),
			"settings", user.getAsJsonObject("settings"));
		// new_user is 1 only when this call created the user. rnd is 16 hex characters cut from a
		// fresh UUID.
		return Data.o("session", Data.o("uid", uid, "access_token", token, "new_user", created ? 1 : 0), "user", u,
			"rnd", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
	}

	/**
	 * Counts the entries whose status is "1"; an entry without a status counts as not followed.
	 */
	static int count(JsonObject user, String kind) {
		int n = 0;
		for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("follow").getAsJsonObject(kind).entrySet())
			if (Data.s(e.getValue().getAsJsonObject(), "status", "0").equals("1")) n++;
		return n;
	}

	// ---- follows ----

	static final Map<String, String> KEYS = Map.of("teams", "team", "tournaments", "tournament", "events", "event");
	/** How many teams, and how many tournaments, a user may follow. */
	static final int MAX_FOLLOWS = 20;

	/** [{team|tournament|event, follow}] for the follows changed after since. */
	static JsonArray followList(Data d, JsonObject user, String kind, long since) {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("follow").getAsJsonObject(kind).entrySet()) {
			// Only follows stamped after since are listed; for example, since 0 lists every follow
			// with a positive ut. Entries are kept whatever their status, so unfollows are
			// reported as well.
			if (e.getValue().getAsJsonObject().get("ut").getAsLong() <= since) continue;
			int id = id(e.getKey());
			// An event id is first resolved to its Ev. The item is null when no such event exists.
			JsonObject item = kind.equals("teams") ? d.team(id) : kind.equals("tournaments") ? d.tournament(id) : d.event(id) == null ? null : d.event(d.event(id));
			a.add(Data.o(KEYS.get(kind), item, "follow", d.follow(user, kind, e.getKey())));
		}
		return a;
	}

	/** POST teams|tournaments|events/follow with data = {id: following state}. */
	static JsonObject follow(Data d, Req r, String kind, JsonObject user) {
		JsonObject data;
		try {
			// A missing data field means no changes, and the follow list is still returned.
			// Malformed JSON fails with 400 even before the kind is checked.
			data = JsonParser.parseString(r.body.getOrDefault("data", "{}")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, 400, "data is no JSON object");
		}
		// KEYS doubles as the list of kinds that can be followed; any other kind gets 404.
		if (!KEYS.containsKey(kind)) throw new Fail(404, 404, "No such path: " + r.path);
		// Taken before any change, so followAnswer lists only the follows whose ut is above this
		// value.
		long since = d.lastUt;
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			int id = id(e.getKey());
			// Ids of unknown teams, tournaments or events are skipped without an error. The value
			// is stored in its string form as the following state.
			boolean known = kind.equals("teams") ? d.teams.containsKey(id) : kind.equals("tournaments") ? d.tournaments.containsKey(id) : d.event(id) != null;
			if (known) d.setFollow(user, kind, String.valueOf(id), e.getValue().getAsString());
		}
		return followAnswer(d, user, kind, since);
	}

	static JsonObject followAnswer(Data d, JsonObject user, String kind, long since) {
		JsonObject out = Data.o("user_follow_" + kind, followList(d, user, kind, since));
		// ufte_max / ufto_max: "1" once the user follows the most teams / tournaments allowed (the app then refuses more).
		if (!kind.equals("events")) {
			int followed = 0;
			for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("follow").getAsJsonObject(kind).entrySet())
				if (e.getValue().getAsJsonObject().get("status").getAsString().equals("1")) followed++;
			out.addProperty(kind.equals("teams") ? "ufte_max" : "ufto_max", followed >= MAX_FOLLOWS ? "1" : "0");
		}
		return out;
	}

	// ---- users/{uid}/... ----

	static JsonObject users(Data d, Req r, String uidText) {
		JsonObject user = d.users.get(id(uidText));
		if (user == null) throw notFound("User " + uidText);
		String what = r.seg(2), more = r.seg(3);
		// since defaults to 0, which makes the follow answers list every follow.
		long since = r.qi("since", 0);
		if ((what.equals("teams") || what.equals("tournaments")) && more.isEmpty()) return followAnswer(d, user, what, since);
		if (what.equals("events") && more.equals("follow")) return followAnswer(d, user, "events", since);
		if (what.equals("events") && more.isEmpty()) {
			// the followed games (directly, or by team or tournament) of the day starting at since
			long from = since > 0 ? since : Data.now() - Data.now() % 86400;
			// An event is kept if the user follows it directly, follows either of its teams, or
			// follows its tournament. Each event is tested once, so it appears once even when
			// several follows match.
			return Data.o("events", d.events(d.events(e -> e.start >= from && e.start < from + 86400
				&& (d.follows(user, "events", e.eid) || d.follows(user, "teams", e.home) || d.follows(user, "teams", e.away) || d.follows(user, "tournaments", e.tid)))));
		}
		if (what.equals("news") && more.isEmpty()) {
			// The language query wins, then the user's pref_news_language setting. With neither,
			// news in every language is returned.
			String lang = r.q("language", Data.s(user.getAsJsonObject("settings"), "pref_news_language", null));
			return news(d, lang, n -> d.follows(user, "tournaments", Data.i(n, "sp_tid")) || d.follows(user, "teams", Data.i(n, "pid1"))
				|| d.follows(user, "teams", Data.i(n, "pid2")) || d.follows(user, "events", Data.i(n, "eid")));
		}
		throw new Fail(404, 404, "No such path: " + r.path);
	}

	// ---- events ----

	static JsonObject events(Data d, Req r, String b, String c) {
		if (b.equals("today")) {
			// events/today/{status}?since=day start: that day's games in one state ("all": every state)
			long from = r.qi("since", (int) (Data.now() - Data.now() % 86400));
			return Data.o("events", d.events(d.events(e -> e.start >= from && e.start < from + 86400 && (c.equals("all") || d.status(e).equals(c)))));
		}
		Ev e = d.event(id(b));
		if (e == null) throw notFound("Event " + b);
		switch (c) {
			case "":
				return Data.o("events", d.events(List.of(e)));
			case "incidents":
				return Data.o("incidents", incidents(d, e));
			case "lineups":
				return Data.o("lineups", lineups(d, e));
			case "stats":
				return Data.o("event_stats", stats(d, e));
			case "commentaries":
				return Data.o("commentaries", commentaries(d, e, r.q("lg", "en")));
			case "previous-events":
				// Finished games that started earlier and in which either of this game's teams
				// played, at home or away.
				return Data.o("events", d.events(d.events(x -> x != e && x.start < e.start && d.status(x).equals("finished")
					&& (x.home == e.home || x.away == e.home || x.home == e.away || x.away == e.away))));
			case "topscorers":
				// Scorers are limited to this game's tournament and to the players of its two
				// teams; bookings below use the same limits.
				return Data.o("topscorers", topscorers(d, x -> x.tid == e.tid, p -> p == e.home || p == e.away));
			case "cards":
				return Data.o("cards", cards(d, x -> x.tid == e.tid, p -> p == e.home || p == e.away));
			case "news":
				// Without a language query, news in every language is returned.
				return news(d, r.q("language", null), n -> Data.i(n, "eid") == e.eid || teamNews(n, e.home) || teamNews(n, e.away));
			default:
				throw new Fail(404, 404, "No such path: " + r.path);
		}
	}

	static boolean teamNews(JsonObject n, int pid) {
		return Data.i(n, "pid1") == pid || Data.i(n, "pid2") == pid;
	}

	static JsonArray incidents(Data d, Ev e) {
		JsonArray a = new JsonArray();
		int n = 0;
		// Each incident row is read as [minute, type, player id], and the team is looked up from
		// the player. Ids are eid*100 plus the row's position, so the third incident of event 7
		// gets 702. i_ut is minute*60 seconds after kick-off.
		for (int[] i : d.incidents(e))
			a.add(Data.o("incident", Data.o("incident_id", e.eid * 100 + n++, "eid", e.eid, "pid", d.teamOf(i[2]), "player_fk", i[2],
				"elapsed", i[0], "it_id", i[1], "it_subtype", "", "i_ut", e.start + i[0] * 60L, "del", "0"), "player", d.player(i[2])));
		return a;
	}

	/** Both sides' squads once the line-ups are out (an hour before kick-off): type 1-4 by line, 5 substitutes. */
	static JsonArray lineups(Data d, Ev e) {
		JsonArray a = new JsonArray();
		// Empty while kick-off is more than an hour away. From then on, including after kick-off,
		// both squads are returned.
		if (e.start - Data.now() > 3600) return a;
		int n = 0;
		for (JsonObject p : d.players.values()) {
			int pid = Data.i(p, "pid"), pos = Data.i(p, "pos");
			if (pid != e.home && pid != e.away) continue;
			// pos 0 marks a substitute (type 5). Otherwise the type is pos/10, so 23 gives 2.
			// el_ut is set to one hour before the start.
			a.add(Data.o("lineup", Data.o("lineup_id", e.eid * 100 + n++, "eid", e.eid, "pid", pid, "player_id", p.get("id"),
				"lineup_type", pos == 0 ? 5 : pos / 10, "shirt_number", p.get("no"), "position", pos, "el_ut", e.start - 3600),
				"player", d.player(Data.i(p, "id"))));
		}
		return a;
	}

	/** The sample's totals, in proportion to the minutes played; goals, cards and substitutions counted. */
	static JsonArray stats(Data d, Ev e) {
		JsonArray a = new JsonArray();
		// Games that are neither finished nor in progress get an empty list.
		if (!d.status(e).equals("finished") && !d.status(e).equals("inprogress")) return a;
		Map<String, int[]> v = new LinkedHashMap<>();
		// A finished game shows the full totals. A live one shows a share by minute: minute 45
		// gives 0.5, so 12 shots appear as 6.
		double part = d.status(e).equals("finished") ? 1 : d.minute(e) / 90.0;
		if (e.src.has("stats"))
			for (Map.Entry<String, JsonElement> s : e.src.getAsJsonObject("stats").entrySet()) {
				JsonArray x = s.getValue().getAsJsonArray();
				// Possession is a share rather than a total, so it is never scaled.
				boolean share = s.getKey().equals("possession");
				v.put(s.getKey(), new int[]{(int) Math.round(x.get(0).getAsInt() * (share ? 1 : part)), (int) Math.round(x.get(1).getAsInt() * (share ? 1 : part))});
			}
		// These four are counted from incidents: type 14 for yellow, 15 and 16 for red, and 32 for
		// substitutions. They are put after the sample keys, so they replace any sample value with
		// the same name.
		v.put("goal", new int[]{d.score(e, e.home), d.score(e, e.away)});
		v.put("yellow_cards", new int[]{d.count(e, e.home, 14), d.count(e, e.away, 14)});
		v.put("red_cards", new int[]{d.count(e, e.home, 15, 16), d.count(e, e.away, 15, 16)});
		v.put("subst", new int[]{d.count(e, e.home, 32), d.count(e, e.away, 32)});
		int n = 0;
		// The insertion order of the LinkedHashMap gives stat ids in the order of the sample's
		// keys, followed by the four counted values.
		for (Map.Entry<String, int[]> s : v.entrySet())
			a.add(Data.o("stat_id", e.eid * 100 + n++, "eid", e.eid, "stat_type", s.getKey(), "pid1", e.home, "value1", s.getValue()[0],
				"pid2", e.away, "value2", s.getValue()[1], "es_ut", Data.now()));
		return a;
	}

	/** Commentary lines [minute, type, text per language (in the order of "languages")] up to the current minute. */
	static JsonArray commentaries(Data d, Ev e, String lang) {
		JsonArray a = new JsonArray();
		int li = d.languages.indexOf(lang);
		// An unknown language, a game without commentary, or a game not yet started gives an empty
		// list.
		if (li < 0 || !e.src.has("commentary") || d.status(e).equals("notstarted")) return a;
		// 999 lets a finished game show every line; a live game shows the lines up to its current
		// minute.
		int min = d.status(e).equals("finished") ? 999 : d.minute(e), n = 0;
		for (JsonElement ce : e.src.getAsJsonArray("commentary")) {
			JsonArray c = ce.getAsJsonArray();
			// n counts every line, shown or not, so ids stay stable as the game goes on. For
			// example, event 3, second line, language index 1 gives 3000 + 20 + 1 = 3021.
			n++;
			if (c.get(0).getAsInt() > min) continue;
			a.add(Data.o("commentary_id", e.eid * 1000 + n * 10 + li, "type", c.get(1).getAsString(), "eid", e.eid, "language", lang,
				"text", c.get(2 + li).getAsString(), "elapsed", c.get(0).getAsInt(), "elapsed_plus", 0, "sort", n,
				"c_ut", e.start + c.get(0).getAsInt() * 60L, "del", "0"));
		}
		return a;
	}

	// ---- tournaments ----

	static JsonObject tournaments(Data d, Req r, String b, String c) {
		if (b.equals("countries")) {
			JsonObject country = d.country(c);
			int cid = country == null ? -1 : Data.i(country, "id");
			// For an unknown country, popular returns an empty list.
			if (r.seg(3).equals("popular")) return popular(d, "tournament", country, d.tournaments.keySet());
			JsonArray a = new JsonArray();
			for (int tid : d.tournaments.keySet()) if (Data.i(d.tournaments.get(tid), "countryFK") == cid) a.add(d.tournament(tid));
			return Data.o("tournaments", a);
		}
		int tid = id(b);
		if (!d.tournaments.containsKey(tid)) throw notFound("Tournament " + b);
		switch (c) {
			case "":
				return Data.o("tournaments", Main.arr(List.of(d.tournament(tid))));
			case "events":
				// The status query filters the games and defaults to all.
				return Data.o("events", d.events(d.events(e -> e.tid == tid && statusMatches(d, e, r))));
			case "teams":
				JsonArray a = new JsonArray();
				for (int pid : d.teams.keySet()) if (Data.i(d.teams.get(pid), "sp_tid") == tid) a.add(d.team(pid));
				return Data.o("teams", a);
			case "standings":
				return Data.o("standings", standings(d, tid));
			case "topscorers":
				return Data.o("topscorers", topscorers(d, e -> e.tid == tid, p -> true));
			case "cards":
				return Data.o("cards", cards(d, e -> e.tid == tid, p -> true));
			case "news":
				return news(d, r.q("language", null), n -> Data.i(n, "sp_tid") == tid);
			default:
				throw new Fail(404, 404, "No such path: " + r.path);
		}
	}

	static boolean statusMatches(Data d, Ev e, Req r) {
		String st = r.q("status", "all");
		return st.equals("all") || d.status(e).equals(st);
	}

	/** {popular_objects: [{tournament|team, popular}]}: what the data names popular in that country. */
	static JsonObject popular(Data d, String kind, JsonObject country, Iterable<Integer> ids) {
		JsonArray a = new JsonArray();
		String code = country == null ? "" : Data.s(country, "code", "");
		// the app reads popular as a flag (popular=1), as its own wizard follows write it
		for (int id : ids) {
			JsonObject src = kind.equals("team") ? d.teams.get(id) : d.tournaments.get(id);
			// An item counts only when its popular array holds the asker's country code; with no
			// such country, the list is empty.
			if (country == null || !src.has("popular") || !src.getAsJsonArray("popular").contains(Data.el(code))) continue;
			a.add(Data.o(kind, kind.equals("team") ? d.team(id) : d.tournament(id),
				"popular", Data.o("object", kind, "object_id", id, "country_code", code, "popular", 1)));
		}
		return Data.o("popular_objects", a);
	}

	/** Tables of each stage from the finished games: complete, home, away and the last six games. */
	static JsonArray standings(Data d, int tid) {
		JsonArray a = new JsonArray();
		JsonArray stages = d.tournaments.get(tid).getAsJsonArray("stages");
		List<Integer> members = new ArrayList<>();
		for (int pid : d.teams.keySet()) if (Data.i(d.teams.get(pid), "sp_tid") == tid) members.add(pid);
		// The four tables as {side, range}: all games, home games only, away games only, and the
		// last six games on either side.
		String[][] filters = {{"all", "all"}, {"home", "all"}, {"away", "all"}, {"all", "l6"}};
		for (JsonElement se : stages) {
			int ts = Data.i(se, "ts_id");
			String tsName = Data.s(se.getAsJsonObject(), "ts_name", "");
			Map<Integer, Integer> codes = new LinkedHashMap<>();
			for (int f = 0; f < filters.length; f++) {
				List<int[]> rows = new ArrayList<>();
				for (int pid : members) {
					int[] row = {pid, 0, 0, 0, 0, 0, 0}; // pid, played, wins, draws, defeats, for, against
					// Each team's finished games in this stage are walked from the end of the
					// list, so the l6 table takes the last six in the order that d.events returns.
					List<Ev> games = d.events(e -> e.tsId == ts && d.status(e).equals("finished") && (e.home == pid || e.away == pid));
					for (int k = games.size() - 1, seen = 0; k >= 0; k--) {
						Ev e = games.get(k);
						boolean home = e.home == pid;
						// seen counts only the games that pass the side filter, so the cap of six
						// applies to the games that are kept.
						if (filters[f][0].equals("home") && !home || filters[f][0].equals("away") && home || filters[f][1].equals("l6") && seen >= 6) continue;
						seen++;
						int gf = d.score(e, pid), ga = d.score(e, home ? e.away : e.home);
						row[1]++;
						row[gf > ga ? 2 : gf == ga ? 3 : 4]++;
						row[5] += gf;
						row[6] += ga;
					}
					rows.add(row);
				}
				// Ranked by points (3 per win, 1 per draw), then goal difference, then goals for,
				// all in descending order. List.sort is stable, so full ties keep the order of
				// d.teams.
				rows.sort(Comparator.<int[]>comparingInt(x -> -(x[2] * 3 + x[3])).thenComparingInt(x -> -(x[5] - x[6])).thenComparingInt(x -> -x[5]));
				for (int k = 0; k < rows.size(); k++) {
					int[] x = rows.get(k);
					// Codes come from the complete table only and are reused for the home, away
					// and last-six rows: first place 10, second 15, last 120, others 0. With two
					// teams, the second gets 15, because that test comes first.
					if (f == 0) codes.put(x[0], k == 0 ? 10 : k == 1 ? 15 : k == rows.size() - 1 ? 120 : 0);
					// The id separates stage, table and team: stage 5, away table (f = 2) and team
					// 42 give 520042.
					a.add(Data.o("standing", Data.o("id", ts * 100000 + f * 10000 + x[0], "sp_tid", tid, "ts_id", ts, "ts_name", tsName,
						"filter", filters[f][0], "last", filters[f][1], "pid", x[0], "points", x[2] * 3 + x[3], "played", x[1], "wins", x[2],
						"draws", x[3], "defeits", x[4], "goals_for", x[5], "goals_against", x[6], "st_ut", Data.now(), "code", codes.get(x[0])),
						"team", d.team(x[0])));
				}
			}
		}
		return a;
	}

	/** Scorers of the games chosen (finished and live), counted from the incidents. */
	static JsonArray topscorers(Data d, Predicate<Ev> games, Predicate<Integer> teams) {
		// For each player: goals, penalties, missed penalties, first goals of a game, and the
		// tournament of the first game the player appears in.
		Map<Integer, int[]> m = new LinkedHashMap<>(); // player -> goals, penalties, missed, first, tid
		for (Ev e : d.events(games)) {
			boolean first = true;
			for (int[] i : d.incidents(e)) {
				// Incidents of players whose team the filter drops are skipped before anything
				// else, so they neither count nor clear first.
				if (!teams.test(d.teamOf(i[2]))) continue;
				int[] v = m.computeIfAbsent(i[2], k -> new int[]{0, 0, 0, 0, e.tid});
				if (Data.in(i[1], Data.GOALS)) v[0]++;
				if (Data.in(i[1], Data.PENALTIES)) v[1]++;
				if (Data.in(i[1], Data.MISSED)) v[2]++;
				// first stays true until the game's first goal or a type 10 incident among those
				// counted, so at most one first goal is credited per game.
				if (Data.in(i[1], Data.GOALS) && first) v[3]++;
				if (Data.in(i[1], Data.GOALS) || i[1] == 10) first = false;
			}
		}
		List<Map.Entry<Integer, int[]>> l = new ArrayList<>(m.entrySet());
		// Players with neither goals nor missed penalties are dropped. The sort uses goals only
		// and is stable, so equal scorers keep the order in which they were first seen. The id
		// below is tid*100000 plus the player id.
		l.removeIf(x -> x.getValue()[0] == 0 && x.getValue()[2] == 0);
		l.sort(Comparator.comparingInt(x -> -x.getValue()[0]));
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, int[]> x : l) {
			int[] v = x.getValue();
			a.add(Data.o("stats", Data.o("id", v[4] * 100000 + x.getKey(), "sp_tid", v[4], "pid", d.teamOf(x.getKey()), "player_id", x.getKey(),
				"goals", v[0], "penalties", v[1], "penalties_missed", v[2], "first_scorer", v[3], "ts_ut", Data.now()), "player", d.player(x.getKey())));
		}
		return a;
	}

	/** Bookings of the games chosen, counted from the incidents (a second yellow counts as red). */
	static JsonArray cards(Data d, Predicate<Ev> games, Predicate<Integer> teams) {
		Map<Integer, int[]> m = new LinkedHashMap<>(); // player -> yellow, red, tid, ts
		// Type 14 adds a yellow card and types 15 and 16 add a red one. Players stay in the order
		// of their first booking, unsorted, each with the tournament and stage of that game.
		for (Ev e : d.events(games))
			for (int[] i : d.incidents(e))
				if (teams.test(d.teamOf(i[2])) && (i[1] == 14 || i[1] == 15 || i[1] == 16))
					m.computeIfAbsent(i[2], k -> new int[]{0, 0, e.tid, e.tsId})[i[1] == 14 ? 0 : 1]++;
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, int[]> x : m.entrySet()) {
			int[] v = x.getValue();
			a.add(Data.o("stats", Data.o("id", v[2] * 100000 + x.getKey(), "sp_tid", v[2], "ts_id", v[3], "pid", d.teamOf(x.getKey()),
				"player_id", x.getKey(), "yellow_cards", v[0], "red_cards", v[1], "cl_ut", Data.now()), "player", d.player(x.getKey())));
		}
		return a;
	}

	/** {news: [...]} newest first, in one language (or all when none is asked for), none from the future. */
	static JsonObject news(Data d, String lang, Predicate<JsonObject> which) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : d.news)
			if ((lang == null || lang.equals(Data.s(n, "lang", "en"))) && which.test(n)) l.add(d.news(n));
		l.sort(Comparator.comparingLong(n -> -n.get("published").getAsLong()));
		return Data.o("news", Main.arr(l));
	}

	// ---- teams ----

	static JsonObject teams(Data d, Req r, String b, String c) {
		if (b.equals("countries")) {
			JsonObject country = d.country(c);
			// For an unknown country, both the popular list and the top list come back empty.
			if (r.seg(3).equals("popular")) return popular(d, "team", country, d.teams.keySet());
			// top: the country's teams, most followed first
			List<JsonObject> l = new ArrayList<>();
			for (int pid : d.teams.keySet())
				if (country != null && Data.i(d.teams.get(pid), "countryFK") == Data.i(country, "id")) l.add(d.team(pid));
			// Sorted by the followers_count of the built team objects, largest first.
			l.sort(Comparator.comparingInt(t -> -t.get("followers_count").getAsInt()));
			return Data.o("teams", Main.arr(l));
		}
		int pid = id(b);
		if (!d.teams.containsKey(pid)) throw notFound("Team " + b);
		switch (c) {
			case "":
				return Data.o("teams", Main.arr(List.of(d.team(pid))));
			case "events":
				return Data.o("events", d.events(d.events(e -> (e.home == pid || e.away == pid) && statusMatches(d, e, r))));
			case "topscorers":
				// Only this team's players are counted, over every game it played.
				return Data.o("topscorers", topscorers(d, e -> e.home == pid || e.away == pid, p -> p == pid));
			case "cards":
				return Data.o("cards", cards(d, e -> e.home == pid || e.away == pid, p -> p == pid));
			case "news":
				return news(d, r.q("language", null), n -> teamNews(n, pid));
			default:
				throw new Fail(404, 404, "No such path: " + r.path);
		}
	}

	// ---- categories ----

	/** categories/countries/{country}/{language}: the countries with tournaments, the asker's own first. */
	static JsonObject categories(Data d, String cc, String lang) {
		JsonArray a = new JsonArray();
		JsonObject own = d.country(cc);
		// Countries without any tournament are left out, and group_count is the number of
		// tournaments.
		for (JsonObject c : d.countries) {
			int id = Data.i(c, "id"), n = 0;
			for (JsonObject t : d.tournaments.values()) if (Data.i(t, "countryFK") == id) n++;
			if (n == 0) continue;
			// Order 0 puts the asker's country first and 1 the rest. The match is by object
			// identity, so it works only when d.country returns the same object held in
			// d.countries. Names and regions are given in the requested language.
			a.add(Data.o("object", "country", "object_id", id, "object_name", Data.text(c.get("name"), lang), "object_code", Data.s(c, "code", ""),
				"object_order", c == own ? 0 : 1, "group_name", Data.text(c.get("region"), lang), "group_count", n, "group_order", c == own ? 0 : 1));
		}
		return Data.o("categories", a);
	}
}
