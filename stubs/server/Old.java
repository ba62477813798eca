/*
 * Part of the API server stand-in (see Main): the older base (http://api-v3.matchfeed.example/v3), served under
 * /v3, for the paths its built jobs call (ApplinkActivity's event, updates/task follow syncs, user events by
 * date, install tracking), in the shapes api/entities/*.handleResponse and api/ApiLoader read: every answer has
 * status (1 = ok) and version.android; an error is status 0 with errorCode and errorMsg.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import server.Data.Ev;
import server.Main.Req;

class Old {

	static final Map<String, String[]> FOLLOW = Map.of( // path -> store, id key in the answer
		"teams", new String[]{"teams", "pid"}, "events", new String[]{"events", "eid"}, "tournaments", new String[]{"tournaments", "sp_tid"});

	static JsonObject answer(Data d, Req r) {
		JsonObject out;
		try {
			out = route(d, r);
			out.addProperty("status", 1);
		} catch (Main.Fail f) {
			out = Data.o("status", 0, "errorCode", f.code, "errorMsg", f.getMessage());
		}
		out.add("version", Data.o("android", d.root.get("android_version")));
		return out;
	}

	static JsonObject route(Data d, Req r) {
		String a = r.seg(0), b = r.seg(1), c = r.seg(2), e = r.seg(3);
		if (a.equals("events") && !b.isEmpty() && c.isEmpty()) {
			Ev ev = d.event(Api.id(b));
			if (ev == null) throw Api.notFound("Event " + b);
			return Data.o("events", Main.arr(java.util.List.of(event(d, ev))));
		}
		JsonObject user = a.equals("users") ? d.users.get(Api.id(b)) : null;
		if (user == null) throw new Main.Fail(404, 404, "No such path or user: " + r.path);
		if (c.equals("config")) {
			JsonObject config = new JsonObject();
			for (Map.Entry<String, String> p : r.query.entrySet()) config.addProperty(p.getKey(), p.getValue());
			for (Map.Entry<String, String> p : r.body.entrySet()) config.addProperty(p.getKey(), p.getValue());
			config.remove("api_key");
			user.add("config", config);
			return Data.o("config", config);
		}
		if (c.equals("selected-events") && e.equals("by-date")) {
			long from = LocalDate.parse(r.seg(4)).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			JsonArray events = new JsonArray();
			for (Ev ev : d.events(x -> x.start >= from && x.start < from + 86400 && (d.follows(user, "events", x.eid)
				|| d.follows(user, "teams", x.home) || d.follows(user, "teams", x.away) || d.follows(user, "tournaments", x.tid))))
				events.add(event(d, ev));
			return Data.o("events", events);
		}
		if (c.equals("follow") && FOLLOW.containsKey(e)) {
			String kind = FOLLOW.get(e)[0], key = FOLLOW.get(e)[1];
			long since = r.method.equals("POST") ? d.lastUt : Long.parseLong(r.param("since") == null ? "0" : r.param("since"));
			String posted = r.param("user_follow_" + e);
			if (posted != null)
				for (JsonElement item : JsonParser.parseString(posted).getAsJsonArray()) {
					JsonObject i = item.getAsJsonObject();
					String id = i.get(key).getAsString();
					boolean known = kind.equals("teams") ? d.teams.containsKey(Api.id(id)) : kind.equals("events") ? d.event(Api.id(id)) != null : d.tournaments.containsKey(Api.id(id));
					if (known) d.setFollow(user, kind, id, i.get("status").getAsString().equals("follow") ? "1" : "0");
				}
			JsonArray list = new JsonArray();
			long max = since;
			for (Map.Entry<String, JsonElement> f : user.getAsJsonObject("follow").getAsJsonObject(kind).entrySet()) {
				JsonObject v = f.getValue().getAsJsonObject();
				long ut = v.get("ut").getAsLong();
				if (ut <= since) continue;
				max = Math.max(max, ut);
				list.add(Data.o(key, Api.id(f.getKey()), "status", Data.s(v, "status", "0").equals("1") ? "follow" : "unfollow", "ut", ut));
			}
			return Data.o("user_follow_" + e, list, "since", max);
		}
		throw new Main.Fail(404, 404, "No such path: " + r.path);
	}

	/** A score, or null before kick-off (the reader shows "-"). */
	static JsonElement score(JsonObject event, String key) {
		String s = event.get(key).getAsString();
		return s.isEmpty() ? null : event.get(key);
	}

	/** An event in the older shape: participants "1" and "2", properties, result. */
	static JsonObject event(Data d, Ev e) {
		JsonObject n = d.event(e);
		JsonObject country = d.country(String.valueOf(n.get("countryFK").getAsInt()));
		JsonObject parts = new JsonObject();
		for (int side = 1; side <= 2; side++) {
			JsonObject t = d.team(side == 1 ? e.home : e.away);
			parts.add(String.valueOf(side), Data.o("pid", t.get("pid"), "p_name", t.get("p_name"), "o_name", t.get("o_name"),
				"short_name", t.get("s_name"), "chr_name", t.get("s_name"), "type", "team", "logo", 0, "gender", t.get("gender"),
				"country_code", country == null ? "" : Data.s(country, "code", ""), "image_16", "", "image_32", "", "image_70", ""));
		}
		return Data.o("eid", e.eid, "name", n.get("p1_name").getAsString() + " - " + n.get("p2_name").getAsString(),
			"tournament_stageFK", e.tsId, "tournament_name", n.get("tournament_name"), "country_name", country == null ? "" : Data.text(country.get("name"), "en"),
			"country_icon", "", "status_type", n.get("status_type"), "status_descFK", n.get("status_descFK"), "status_detail", "",
			"start_ts", e.start, "participants", parts,
			"properties", Data.o("Live", n.get("prop_live").getAsString().equals("1") ? "yes" : "no",
				"GameStarted_ts", n.get("prop_h1started_ts"), "SecondHalfStarted_ts", n.get("prop_h2started_ts")),
			"result", Data.o("pid_1_score", score(n, "pid_1_score"), "pid_2_score", score(n, "pid_2_score")),
			"sp_tid", e.tid, "videos", 0);
	}
}
