/*
 * Stand-in for the app's REST API server, written for this project from the calls the app makes.
 * The /v1 endpoints of IxdadorApiService.Secure: each route reads and writes the Store and answers
 * with the envelopes, names and paging meta the app's models parse ({"<plural>": object},
 * {"<plural>": [...], "meta": {"total", "pages"}}, activity feed {"data", "linked", "meta": {"next_page"}}).
 * Views (the *Out methods) add what is derived: counts, upvoted/writable flags, links lists.
 */
package com.ixdador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdador.server.StandInServer.Fail;
import com.ixdador.server.StandInServer.Part;
import com.ixdador.server.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ixdador.server.Store.array;
import static com.ixdador.server.Store.b;
import static com.ixdador.server.Store.obj;
import static com.ixdador.server.Store.s;
import static com.ixdador.server.Store.strings;

final class Api {
    private static final String[] PROFILE_ITEMS = {"educations", "positions", "volunteer_experiences"};
    /** Upvote path segment -> typed-id key of UpvotableItem. */
    private static final Map<String, String> UPVOTE_KIND = new HashMap<>();
    /** Typed-id key -> activity feed type. */
    private static final Map<String, String> UPVOTE_ACTIVITY = new HashMap<>();
    private static final Map<String, Double> RATING = new HashMap<>();
    /** Reported-content path -> collection of the reported item. */
    private static final String[][] REPORTABLE = {{"profile_avatars", "profiles"}, {"photos", "photos"},
            {"conversations", "conversations"}, {"conversations/comments", "comments"}, {"messages", "thread_messages"}};
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");

    static {
        UPVOTE_KIND.put("conversations", "conversation");
        UPVOTE_KIND.put("comments", "comment");
        UPVOTE_KIND.put("items", "item");
        UPVOTE_KIND.put("photos", "photo");
        UPVOTE_ACTIVITY.put("conversation", "conversation_upvotes");
        UPVOTE_ACTIVITY.put("comment", "conversation_comment_upvotes");
        UPVOTE_ACTIVITY.put("item", "review_item_upvotes");
        UPVOTE_ACTIVITY.put("photo", "location_photo_upvotes");
        RATING.put("POSITIVE", 1.0);
        RATING.put("NEUTRAL", 0.5);
        RATING.put("NEGATIVE", 0.0);
    }

    private final Store db;

    Api(Store db, StandInServer r) {
        this.db = db;

        // ---- own profile and its experience items ----
        r.on("GET", "/v1/profile", q -> obj("profiles", profileOut(db.get("profiles", q.me), q.me)));
        r.on("PUT", "/v1/profile", q -> {
            JsonObject in = q.json();
            for (String k : new String[]{"educations", "positions", "volunteer_experiences", "followed"}) in.remove(k);
            db.update("profiles", q.me, in);
            return obj("profiles", profileOut(db.get("profiles", q.me), q.me));
        });
        r.on("PUT", "/v1/profile/avatar", q -> {
            if (q.body.length == 0) throw new Fail(422, "No image");
            Part image = new Part();
            image.type = q.contentType.isEmpty() ? "application/octet-stream" : q.contentType;
            image.data = q.body;
            db.update("profiles", q.me, obj("avatar_url", s(image(q, image), "image_url")));
            return null;
        });
        r.on("POST", "/v1/profile/resume-check", q -> obj("resume_checks",
                db.create("resume_checks", obj("profile", q.me, "resume_url", s(db.get("profiles", q.me), "resume_url")))));
        for (String kind : PROFILE_ITEMS) {
            r.on("POST", "/v1/profile/" + kind, q -> {
                JsonObject in = q.json();
                in.addProperty("owner_id", q.me);
                return obj(kind, db.create(kind, in));
            });
            r.on("PUT", "/v1/profile/" + kind + "/{id}", q -> {
                owned(kind, q.p("id"), "owner_id", q.me);
                JsonObject in = q.json();
                in.remove("owner_id");
                return obj(kind, db.update(kind, q.p("id"), in));
            });
            r.on("DELETE", "/v1/profile/" + kind + "/{id}", q -> {
                owned(kind, q.p("id"), "owner_id", q.me);
                db.remove(kind, q.p("id"));
                return new JsonObject();
            });
        }
        r.on("GET", "/v1/traits", q -> obj("traits", db.seed.get("traits")));

        // ---- people ----
        r.on("GET", "/v1/profiles/{ids}", q -> {
            if (!q.p("ids").contains(",")) return obj("profiles", profileOut(must("profiles", q.p("ids")), q.me));
            JsonArray list = new JsonArray();
            for (String id : new LinkedHashSet<>(Arrays.asList(q.p("ids").split(",")))) {
                if (db.get("profiles", id) != null) list.add(profileOut(db.get("profiles", id), q.me));
            }
            return obj("profiles", list, "meta", obj("total", list.size(), "pages", 1));
        });
        r.on("GET", "/v1/profiles", q -> {
            List<JsonObject> list = db.find("profiles", p -> !id(p).equals(q.me) && !blocked(q.me, id(p))
                    && words(profileText(p), q.q("q[keywords]")) && place(p, q.q("l")));
            if ("-score".equals(q.q("sort"))) list.sort(Comparator.comparingDouble((JsonObject p) -> num(p, "points")).reversed());
            return page(q, list, "profiles", p -> profileOut(p, q.me));
        });
        r.on("GET", "/v1/profile/followed/profiles", q -> page(q, newest(db.find("follows", f -> q.me.equals(s(f, "profile")))),
                "profiles", f -> profileOut(db.get("profiles", s(f, "followee")), q.me)));
        r.on("GET", "/v1/profile/suggested-profiles", q -> page(q, db.find("profiles", p -> !id(p).equals(q.me) && !follows(q.me, id(p))
                && !blocked(q.me, id(p)) && place(p, q.q("l"))), "profiles", p -> profileOut(p, q.me)));
        r.on("PUT", "/v1/profile/followed/profiles/{id}", q -> {
            must("profiles", q.p("id"));
            if (!follows(q.me, q.p("id"))) db.create("follows", obj("profile", q.me, "followee", q.p("id")));
            return new JsonObject();
        });
        r.on("DELETE", "/v1/profile/followed/profiles/{id}", q -> {
            db.removeIf("follows", f -> q.me.equals(s(f, "profile")) && q.p("id").equals(s(f, "followee")));
            return new JsonObject();
        });
        r.on("GET", "/v1/profile/blocked", q -> {
            JsonObject out = page(q, newest(db.find("blocks", x -> q.me.equals(s(x, "profile")))), "data", x -> {
                JsonObject p = db.get("profiles", s(x, "blocked"));
                return obj("id", id(x), "created_at", s(x, "created_at"), "blockee_name", p == null ? null : name(p),
                        "links", obj("profile", s(x, "blocked")));
            });
            JsonArray linked = new JsonArray();
            for (JsonElement x : out.getAsJsonArray("data")) {
                JsonObject p = db.get("profiles", s(x.getAsJsonObject(), "links.profile"));
                if (p != null) linked.add(typed(profileOut(p, q.me), "profiles"));
            }
            out.add("linked", linked);
            return out;
        });
        r.on("PUT", "/v1/profile/blocked/{id}", q -> {
            must("profiles", q.p("id"));
            if (!blocked(q.me, q.p("id"))) db.create("blocks", obj("profile", q.me, "blocked", q.p("id")));
            db.removeIf("follows", f -> q.me.equals(s(f, "profile")) && q.p("id").equals(s(f, "followee")));
            return new JsonObject();
        });
        r.on("DELETE", "/v1/profile/blocked/{id}", q -> {
            db.removeIf("blocks", x -> q.me.equals(s(x, "profile")) && q.p("id").equals(s(x, "blocked")));
            return new JsonObject();
        });
        for (String[] kind : REPORTABLE) {
            r.on("PUT", "/v1/reported_content/" + kind[0] + "/{id}", q -> {
                if (db.get(kind[1], q.p("id")) == null && !(kind[1].equals("thread_messages") && db.get("threads", q.p("id")) != null)) {
                    throw new Fail(404, "Nothing to report: " + q.p("id"));
                }
                return obj("reports", db.create("reports", obj("reporter", q.me, "content_type", kind[0], "content_id", q.p("id"))));
            });
        }

        // ---- praise ----
        r.on("GET", "/v1/profile/praised", q -> page(q, newest(db.find("praises", p -> q.me.equals(s(p, "praiser")))),
                "praisees", p -> praiseOut(p, "praisee")));
        r.on("GET", "/v1/profile/praised/{id}", q -> {
            List<JsonObject> mine = newest(db.find("praises", p -> q.me.equals(s(p, "praiser")) && q.p("id").equals(s(p, "praisee"))));
            if (mine.isEmpty()) throw new Fail(404, "Not praised yet");
            return obj("praisees", praiseOut(mine.get(0), "praisee"));
        });
        r.on("PUT", "/v1/profile/praised/{id}", q -> {
            JsonObject in = q.json();
            in.addProperty("praisee", q.p("id"));
            return obj("praisees", praiseOut(savePraise(q, in), "praisee"));
        });
        r.on("PUT", "/v1/profile/affiliated/{id}", q -> {
            must("profiles", q.p("id"));
            String type = s(q.json(), "affiliation_type");
            db.removeIf("affiliations", a -> q.me.equals(s(a, "owner")) && q.p("id").equals(s(a, "affiliate")));
            return obj("affiliations", db.create("affiliations", obj("owner", q.me, "affiliate", q.p("id"), "affiliation_type", type)));
        });
        r.on("GET", "/v1/profile/praises", q -> page(q, newest(db.find("praises", p -> q.me.equals(s(p, "praisee")))),
                "praisers", p -> praiseOut(p, "praiser")));
        r.on("GET", "/v1/profiles/{id}/praises", q -> {
            must("profiles", q.p("id"));
            return page(q, newest(db.find("praises", p -> q.p("id").equals(s(p, "praisee")))), "praisers", p -> praiseOut(p, "praiser"));
        });
        r.on("GET", "/v1/profile/praises-all", q -> page(q, newest(db.find("praises", p -> q.me.equals(s(p, "praisee")) || q.me.equals(s(p, "praiser")))),
                "praises", p -> {
                    boolean gave = q.me.equals(s(p, "praiser"));
                    JsonObject v = praiseOut(p, gave ? "praisee" : "praiser");
                    v.addProperty("type", gave ? "praiser" : "praisee");
                    return v;
                }));
        StandInServer.Handler praiseV2 = q -> {
            JsonObject in = q.json();
            String praisee = q.p("id") != null ? q.p("id") : s(in, "praisee_id");
            if (praisee != null && !praisee.isEmpty()) in.addProperty("praisee", praisee);
            return obj("praisees", praiseOut(savePraise(q, in), "praisee"));
        };
        r.on("POST", "/v1/profile/praise-new", praiseV2);
        r.on("PUT", "/v1/profile/praises", praiseV2);
        r.on("PUT", "/v1/profile/praises/{id}", praiseV2);
        r.on("POST", "/v1/profile/praise-invitation", q -> {
            JsonObject in = q.json();
            List<String> emails = new ArrayList<>();
            for (String e : String.valueOf(s(in, "send_email_addresses")).split(",")) if (e.trim().contains("@")) emails.add(e.trim());
            if (emails.isEmpty()) throw new Fail(422, "No email address to invite");
            in.add("emails", array(emails));
            in.addProperty("owner", q.me);
            return obj("praise_invitations", db.create("praise_invitations", in));
        });
        r.on("GET", "/v1/profile/praise-invitation", q -> page(q, newest(db.find("praise_invitations", i -> q.me.equals(s(i, "owner")))),
                "praise_invitations", i -> i));

        // ---- companies, locations, jobs ----
        r.on("GET", "/v1/locations/{id}", q -> {
            JsonObject out = obj("locations", locOut(must("locations", q.p("id")), q));
            if (has(q.q("include"), "organizations")) out.add("organizations", orgsOf(Collections.singletonList(out.getAsJsonObject("locations"))));
            return out;
        });
        r.on("GET", "/v1/locations", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : db.find("locations", l -> words(orgNames(l), q.q("q[company_name]")) && place(l, q.q("l")))) list.add(locOut(l, q));
            if ("-review_count".equals(q.q("sort"))) list.sort(Comparator.comparingDouble((JsonObject l) -> num(l, "review_count")).reversed());
            JsonObject out = page(q, list, "locations", l -> l);
            if (has(q.q("include"), "organizations")) out.add("organizations", orgsOf(objects(out.getAsJsonArray("locations"))));
            return out;
        });
        r.on("GET", "/v1/organizations", q -> page(q, db.find("organizations", o -> {
            for (JsonObject l : locationsOf(id(o))) if (place(l, q.q("l"))) return true;
            return false;
        }), "organizations", this::orgOut));
        r.on("GET", "/v1/organizations/{id}/locations", q -> {
            must("organizations", q.p("id"));
            List<JsonObject> list = locationsOf(q.p("id"));
            list.removeIf(l -> !place(l, q.q("l")));
            return page(q, list, "locations", l -> locOut(l, q));
        });
        r.on("GET", "/v1/profile/followed/locations", q -> {
            JsonObject out = page(q, newest(db.find("location_follows", f -> q.me.equals(s(f, "profile")))), "data", f -> {
                JsonObject l = locOut(must("locations", s(f, "location")), q);
                return obj("id", id(l), "type", "locations", "links", obj("organizations", Store.at(l, "links.organizations")),
                        "meta", obj("followed_at", s(f, "created_at")), "web_url", s(l, "web_url"));
            });
            JsonArray linked = new JsonArray();
            for (JsonElement o : orgsOf(objects(out.getAsJsonArray("data")))) linked.add(typed(o.getAsJsonObject(), "organizations"));
            out.add("linked", linked);
            return out;
        });
        // {id}: the followed location (as the followed list names it) or an organization, narrowed by location_ids.
        r.on("DELETE", "/v1/profile/followed/locations/{id}", q -> {
            List<String> ids = q.qs("location_ids");
            db.removeIf("location_follows", f -> q.me.equals(s(f, "profile")) && (q.p("id").equals(s(f, "location")) || (ids.isEmpty()
                    ? strings(must("locations", s(f, "location")), "links.organizations").contains(q.p("id")) : ids.contains(s(f, "location")))));
            return new JsonObject();
        });
        r.on("GET", "/v1/jobs", q -> page(q, db.find("jobs", j -> words(text(j, "title", "company_name", "description"), q.q("q[keywords]"))
                && place(j, q.q("l")) && (isEmpty(q.q("location_id")) || q.q("location_id").equals(s(j, "location_id")))), "jobs", j -> {
            JsonObject v = j.deepCopy();
            if (!v.has("job_url")) v.addProperty("job_url", q.base + "/jobs/" + id(j));
            return v;
        }));
        // A job's own page, where the listing's "apply" leads.
        r.on("GET", "/jobs/{id}", q -> {
            JsonObject j = must("jobs", q.p("id"));
            String html = "<html><head><title>" + s(j, "title") + "</title></head><body><h1>" + s(j, "title") + "</h1><p>" + s(j, "company_name")
                    + ", " + text(j, "address1", "city", "state") + "</p><p>" + s(j, "salary") + "</p><p>" + s(j, "description") + "</p></body></html>";
            return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8), null);
        });

        // ---- reviews and their photos ----
        r.on("GET", "/v1/locations/{id}/reviews", q -> {
            must("locations", q.p("id"));
            List<JsonObject> list = db.find("reviews", x -> q.p("id").equals(s(x, "links.location")));
            return page(q, "created_at".equals(q.q("sort")) ? list : newest(list), "reviews", x -> reviewOut(x, q.me));
        });
        r.on("GET", "/v1/profile/reviews", q -> page(q, newest(db.find("reviews", x -> q.me.equals(s(x, "links.profile")))),
                "reviews", x -> reviewOut(x, q.me)));
        r.on("GET", "/v1/reviews/{id}", q -> obj("reviews", reviewOut(must("reviews", q.p("id")), q.me)));
        r.on("POST", "/v1/locations/{id}/reviews", this::newReview);
        r.on("PUT", "/v1/reviews/{id}", this::editReview);
        r.on("DELETE", "/v1/reviews/{id}", q -> {
            JsonObject review = owned("reviews", q.p("id"), "links.profile", q.me);
            for (JsonObject ph : db.find("photos", ph -> q.p("id").equals(s(ph, "links.review")))) dropPhoto(id(ph));
            for (JsonElement item : arr(review, "items")) dropUpvotes("item", s(item.getAsJsonObject(), "id"));
            db.remove("reviews", q.p("id"));
            return new JsonObject();
        });

        // ---- conversations and comments ----
        r.on("GET", "/v1/conversations", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newest(db.find("conversations", c -> !blocked(q.me, s(c, "links.author"))
                    && words(text(c, "subject", "body", "tags"), q.q("q[content]"))))) list.add(convOut(c, q.me));
            if ("-popularity".equals(q.q("sort"))) list.sort(Comparator.comparingDouble((JsonObject c) -> num(c, "upvotes_count") + num(c, "comments_and_replies_count")).reversed());
            if ("-fresh_at".equals(q.q("sort"))) list.sort(Comparator.comparing((JsonObject c) -> freshAt(id(c), s(c, "updated_at"))).reversed());
            JsonObject out = page(q, list, "conversations", c -> c);
            JsonArray comments = new JsonArray(), replies = new JsonArray();
            for (JsonObject c : objects(out.getAsJsonArray("conversations"))) {
                for (JsonObject x : db.find("comments", x -> id(c).equals(s(x, "links.conversation")))) {
                    boolean reply = s(x, "links.comment") != null;
                    if (has(q.q("include"), reply ? "replies" : "comments")) (reply ? replies : comments).add(commentOut(x, q.me));
                }
            }
            out.add("comments", comments);
            out.add("replies", replies);
            return out;
        });
        r.on("GET", "/v1/conversations/{id}", q -> obj("conversations", convOut(must("conversations", q.p("id")), q.me)));
        r.on("POST", "/v1/conversations", q -> obj("conversations", convOut(saveConversation(q, new JsonObject()), q.me)));
        r.on("PUT", "/v1/conversations/{id}", q -> obj("conversations",
                convOut(saveConversation(q, owned("conversations", q.p("id"), "links.author", q.me)), q.me)));
        r.on("DELETE", "/v1/conversations/{id}", q -> {
            owned("conversations", q.p("id"), "links.author", q.me);
            for (JsonObject x : db.find("comments", x -> q.p("id").equals(s(x, "links.conversation")))) dropComment(id(x));
            dropUpvotes("conversation", q.p("id"));
            db.remove("conversations", q.p("id"));
            return new JsonObject();
        });
        r.on("GET", "/v1/conversations/{id}/comments", q -> {
            must("conversations", q.p("id"));
            List<JsonObject> top = db.find("comments", x -> q.p("id").equals(s(x, "links.conversation")) && s(x, "links.comment") == null);
            JsonObject out = page(q, "created_at".equals(q.q("sort")) ? top : newest(top), "comments", x -> commentOut(x, q.me));
            JsonArray replies = new JsonArray();
            if (has(q.q("include"), "replies")) {
                for (JsonObject c : objects(out.getAsJsonArray("comments"))) {
                    for (JsonObject x : db.find("comments", x -> id(c).equals(s(x, "links.comment")))) replies.add(commentOut(x, q.me));
                }
            }
            out.add("replies", replies);
            return out;
        });
        r.on("POST", "/v1/conversations/{id}/comments", q -> obj("comments", commentOut(saveComment(q, null, new JsonObject()), q.me)));
        r.on("POST", "/v1/conversations/{id}/comments/{parent}/replies", q ->
                obj("replies", commentOut(saveComment(q, q.p("parent"), new JsonObject()), q.me)));
        r.on("PUT", "/v1/conversations/{id}/comments/{comment}", q ->
                obj("comments", commentOut(saveComment(q, null, ownComment(q, q.p("comment"), null)), q.me)));
        r.on("PUT", "/v1/conversations/{id}/comments/{comment}/replies/{reply}", q ->
                obj("replies", commentOut(saveComment(q, q.p("comment"), ownComment(q, q.p("reply"), q.p("comment"))), q.me)));
        r.on("DELETE", "/v1/conversations/{id}/comments/{comment}", q -> {
            dropComment(id(ownComment(q, q.p("comment"), null)));
            return new JsonObject();
        });
        r.on("DELETE", "/v1/conversations/{id}/comments/{comment}/replies/{reply}", q -> {
            dropComment(id(ownComment(q, q.p("reply"), q.p("comment"))));
            return new JsonObject();
        });

        // ---- upvotes: /v1/profile/upvoted/{type}[/{subtype}]/{id}; the last type segment names the kind ----
        r.on("GET", "/v1/profile/upvoted/{type}", q -> upvoteList(q, q.p("type")));
        r.on("GET", "/v1/profile/upvoted/{type}/{x}", q -> UPVOTE_KIND.containsKey(q.p("x")) ? upvoteList(q, q.p("x")) : obj("upvotes", upvoteOut(myUpvote(q, q.p("type"), q.p("x")))));
        r.on("GET", "/v1/profile/upvoted/{type}/{subtype}/{id}", q -> obj("upvotes", upvoteOut(myUpvote(q, q.p("subtype"), q.p("id")))));
        r.on("PUT", "/v1/profile/upvoted/{type}/{id}", q -> upvote(q, q.p("type"), q.p("id")));
        r.on("PUT", "/v1/profile/upvoted/{type}/{subtype}/{id}", q -> upvote(q, q.p("subtype"), q.p("id")));
        r.on("DELETE", "/v1/profile/upvoted/{type}/{id}", q -> {
            db.remove("upvotes", id(myUpvote(q, q.p("type"), q.p("id"))));
            return new JsonObject();
        });
        r.on("DELETE", "/v1/profile/upvoted/{type}/{subtype}/{id}", q -> {
            db.remove("upvotes", id(myUpvote(q, q.p("subtype"), q.p("id"))));
            return new JsonObject();
        });

        // ---- activity feed ----
        r.on("GET", "/v1/profile/activity", this::activity);

        // ---- messages: threads API and the legacy heads API over the same threads ----
        r.on("GET", "/v1/profile/threads", q -> {
            List<JsonObject> list = db.find("threads", t -> strings(t, "participants").contains(q.me) && !strings(t, "hidden_for").contains(q.me));
            list.sort(Comparator.comparing((JsonObject t) -> s(t, "updated_at")).reversed());
            return page(q, list, "data", t -> threadOut(t, q.me));
        });
        r.on("GET", "/v1/profile/threads/{id}/messages", q -> page(q, newest(messagesOf(myThread(q, q.p("id")))), "data", m -> messageOut(m, q.me)));
        r.on("PUT", "/v1/profile/threads/messages", q -> obj("data", messageOut(send(q, null, q.json(), "recipient_id"), q.me)));
        r.on("PUT", "/v1/profile/threads/{id}/messages", q -> obj("data", messageOut(send(q, q.p("id"), q.json(), "recipient_id"), q.me)));
        r.on("POST", "/v1/profile/threads/{id}/read", q -> markRead(q, true));
        r.on("POST", "/v1/profile/threads/{id}/unread", q -> markRead(q, false));
        r.on("DELETE", "/v1/profile/threads/{id}/messages", q -> {
            JsonObject t = myThread(q, q.p("id"));
            List<String> hidden = strings(t, "hidden_for");
            hidden.add(q.me);
            t.add("hidden_for", array(hidden));
            return new JsonObject();
        });
        // The résumé on file that "resume_url": "true" attaches: a one-page PDF of the sender's profile.
        r.on("GET", "/resumes/{id}", q -> {
            JsonObject p = must("profiles", q.p("id"));
            return new StandInServer.Reply(200, "application/pdf", pdf(name(p), String.valueOf(s(p, "headline")), String.valueOf(s(p, "summary"))), null);
        });
        r.on("GET", "/v1/profile/messages/threads/heads/received", q -> heads(q, "recipient"));
        r.on("GET", "/v1/profile/messages/threads/heads/sent", q -> heads(q, "sender"));
        r.on("GET", "/v1/profile/messages/threads/{id}", q -> page(q, newest(messagesOf(myThread(q, q.p("id")))), "data", this::legacyOut));
        r.on("POST", "/v1/profile/messages", q -> {
            JsonObject in = q.json();
            return obj("data", legacyOut(send(q, isEmpty(s(in, "thread")) ? null : s(in, "thread"), in, "recipient")));
        });

        // ---- groups ----
        r.on("GET", "/v1/groups", q -> page(q, db.find("groups", g -> true), "groups", g -> groupOut(g, q)));
        r.on("GET", "/v1/profile/group-memberships", q -> {
            JsonObject out = page(q, db.find("group_members", m -> q.me.equals(s(m, "profile_id"))), "group_members", m -> m);
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject m : objects(out.getAsJsonArray("group_members"))) {
                JsonObject g = db.get("groups", s(m, "group"));
                if (g != null) groups.put(id(g), groupOut(g, q));
            }
            out.add("linked", toArray(groups.values()));
            return out;
        });
        r.on("DELETE", "/v1/profile/group-memberships/{id}", q -> {
            owned("group_members", q.p("id"), "profile_id", q.me);
            db.remove("group_members", q.p("id"));
            return new JsonObject();
        });

        // ---- analytics ----
        r.on("POST", "/v1/reportable-events", q -> obj("reportable_events",
                db.create("reportable_events", obj("profile", q.me, "events", q.jsonAny()))));
        r.on("GET", "/v1/reportable-events", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : db.find("reportable_events", e -> q.me.equals(s(e, "profile")))) out.add(e);
            return obj("reportable_events", out);
        });

        // ---- web pages: the about pages (opened in a browser), groups, companies and the signed-in change-login page ----
        for (String[] page : new String[][]{{"/about", "About Ixdador"}, {"/privacy", "Privacy policy"}, {"/terms", "Terms of use"}}) {
            r.on("GET", page[0], q -> html(page[1], "<p>" + page[1] + " of the Ixdador stand-in server.</p>"));
        }
        r.on("GET", "/groups", q -> {
            StringBuilder list = new StringBuilder("<ul>");
            for (JsonObject g : db.find("groups", g -> true)) list.append("<li><a href=\"/groups/").append(id(g)).append("\">").append(s(g, "name")).append("</a></li>");
            return html("Groups", list.append("</ul>").toString());
        });
        r.on("GET", "/groups/{id}", q -> {
            JsonObject g = must("groups", q.p("id"));
            return html(s(g, "name"), "<p>" + s(g, "description") + "</p>");
        });
        r.on("GET", "/companies/{id}", q -> {
            JsonObject l = must("locations", q.p("id"));
            return html(orgNames(l).trim(), "<p>" + text(l, "address1", "city", "state", "zip_code").trim() + "</p>");
        });
        r.on("GET", "/settings/login", q -> html("Change login", "<p>Signed in as " + s(db.get("profiles", q.me), "username")
                + "</p><form method=\"post\"><input name=\"username\"><button>Save</button></form>"));
        r.on("POST", "/settings/login", q -> {
            String username = StandInServer.first(q.fields(), "username");
            if (username == null || username.trim().isEmpty()) throw new Fail(400, "A username is required");
            db.update("profiles", q.me, obj("username", username.trim()));
            return html("Change login", "<p>Signed in as " + username.trim() + "</p>");
        });

        // ---- driver account linking: the web flow the profile's Uber prompt opens ----
        // The visitor is the profile whose web session (set at sign-in) the cookie names. The driver
        // side of the link comes from the seed's driver_accounts (keyed by profile id); the flow ends
        // on the address the app watches for.
        r.on("GET", "/driver-linking/start", q -> {
            String profile = r.sessionProfile(q);
            if (profile == null) return html("Sign in needed", "<p>Sign in to the app to link a driver account.</p>");
            JsonObject driver = db.get("driver_accounts", profile);
            if (driver == null) throw new Fail(404, "No driver account to link for " + profile);
            db.update("profiles", profile, obj("uber_driver", true, "uber_rating", s(driver, "rating"),
                    "uber_driver_status", s(driver, "status"), "uber_photo", s(driver, "photo")));
            return new StandInServer.Reply(302, null, new byte[0], q.base + "/driver-linking/done");
        });
        r.on("GET", "/driver-linking/done", q -> html("Driver account linked", "<p>Your driver account is linked.</p>"));

        // ---- photos of a location or review (last: the first segment is a parameter) ----
        r.on("GET", "/v1/{type}/{id}/photos", q -> page(q, newest(photosOf(q.p("type"), q.p("id"))), "photos", ph -> photoOut(ph, q)));
        r.on("GET", "/v1/{type}/{id}/photos/{photos}", q -> {
            List<JsonObject> all = photosOf(q.p("type"), q.p("id"));
            JsonArray found = new JsonArray();
            for (String pid : new LinkedHashSet<>(Arrays.asList(q.p("photos").split(",")))) {
                for (JsonObject ph : all) if (id(ph).equals(pid)) found.add(photoOut(ph, q));
            }
            if (!q.p("photos").contains(",")) {
                if (found.size() == 0) throw new Fail(404, "No photo " + q.p("photos"));
                return obj("photos", found.get(0));
            }
            return obj("photos", found);
        });
    }

    // ---------------------------------------------------------------- handlers

    private Object newReview(Req q) {
        String location = q.p("id");
        must("locations", location);
        if (!db.find("reviews", x -> location.equals(s(x, "links.location")) && q.me.equals(s(x, "links.profile"))).isEmpty()) {
            throw new Fail(422, "You have already reviewed this location.");
        }
        Map<String, List<String>> f = q.fields();
        JsonArray tags = new JsonArray(), items = new JsonArray();
        List<String> tagNames = values(f, "data[tags][][tag]"), topics = values(f, "data[tags][][topic]"), ratings = values(f, "data[tags][][rating]");
        for (int i = 0; i < tagNames.size(); i++) {
            tags.add(obj("tag", blankToNull(tagNames.get(i)), "topic", blankToNull(at(topics, i)), "rating", blankToNull(at(ratings, i))));
        }
        List<String> itemTopics = values(f, "data[items][][topic]"), comments = values(f, "data[items][][comment]");
        for (int i = 0; i < itemTopics.size(); i++) {
            items.add(obj("id", db.newId("items"), "topic", blankToNull(itemTopics.get(i)), "comment", at(comments, i),
                    "rating", rating(tags, itemTopics.get(i)), "status", "APPROVED", "created_at", db.now(), "updated_at", db.now()));
        }
        String jobTitle = StandInServer.first(f, "data[job_title]");
        JsonObject review = db.create("reviews", obj("is_anonymous", "true".equals(StandInServer.first(f, "data[is_anonymous]")),
                "job_title", jobTitle, "display_job_title", jobTitle, "job_title_status", "APPROVED", "status", "APPROVED",
                "employee_status", blankToNull(StandInServer.first(f, "data[employee_status]")), "mobile_review", true,
                "writable", true, "tags", tags, "items", items, "links", obj("profile", q.me, "location", location)));
        List<Part> photos = q.files("photos[]");
        List<String> captions = values(f, "captions[]");
        for (int i = 0; i < photos.size(); i++) {
            JsonObject ph = image(q, photos.get(i));
            ph.addProperty("caption", at(captions, i));
            ph.addProperty("status", "APPROVED");
            ph.addProperty("is_anonymous", b(review, "is_anonymous"));
            ph.add("links", obj("review", id(review), "location", location, "profile", q.me));
            db.create("photos", ph);
        }
        return obj("reviews", reviewOut(review, q.me));
    }

    private Object editReview(Req q) {
        JsonObject review = owned("reviews", q.p("id"), "links.profile", q.me), in = q.json();
        JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : in;
        JsonObject changes = new JsonObject();
        // A null member (the app sends every field of its edit body) leaves that part as it is.
        for (String k : new String[]{"is_anonymous", "job_title", "employee_status", "tags"}) if (Store.at(data, k) != null) changes.add(k, data.get(k));
        if (Store.at(data, "job_title") != null) changes.add("display_job_title", data.get("job_title"));
        if (Store.at(data, "items") != null) {
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(arr(data, "items"))) {
                JsonObject it = item.deepCopy();
                for (String k : new String[]{"upvotes_count", "upvoted", "upvotable"}) it.remove(k);
                if (s(it, "id") == null) it.addProperty("id", db.newId("items"));
                for (JsonObject old : objects(arr(review, "items"))) if (s(it, "id").equals(s(old, "id"))) it.add("created_at", old.get("created_at"));
                if (s(it, "created_at") == null) it.addProperty("created_at", db.now());
                it.addProperty("rating", rating(Store.at(changes, "tags") != null ? arr(changes, "tags") : arr(review, "tags"), s(it, "topic")));
                it.addProperty("status", "APPROVED");
                it.addProperty("updated_at", db.now());
                items.add(it);
            }
            changes.add("items", items);
        }
        for (JsonObject p : objects(arr(data, "photos"))) {
            JsonObject ph = db.get("photos", s(p, "id"));
            if (ph == null || !q.p("id").equals(s(ph, "links.review"))) throw new Fail(404, "No photo " + s(p, "id") + " in this review");
            if (b(p, "_destroy")) dropPhoto(id(ph));
            else if (p.has("caption")) db.update("photos", id(ph), obj("caption", p.get("caption")));
        }
        db.update("reviews", id(review), changes);
        return obj("reviews", reviewOut(review, q.me));
    }

    /** Applies a multipart (new/edit with photo) or JSON (edit) conversation body. */
    private JsonObject saveConversation(Req q, JsonObject c) {
        JsonObject in = q.isMultipart() ? new JsonObject() : q.json();
        if (q.isMultipart()) for (Map.Entry<String, List<String>> e : q.fields().entrySet()) in.addProperty(e.getKey(), e.getValue().get(0));
        JsonObject changes = new JsonObject();
        for (String k : new String[]{"conversation_type", "subject", "body", "is_anonymous"}) if (in.has(k)) changes.add(k, in.get(k));
        if (isEmpty(s(changes, "subject")) && isEmpty(s(changes, "body")) && !c.has("id")) throw new Fail(422, "A conversation needs a subject or a body");
        if (in.has("group_id")) {
            JsonObject g = isEmpty(s(in, "group_id")) ? null : must("groups", s(in, "group_id"));
            changes.add("group_id", g == null ? null : g.get("id"));
            changes.add("group_name", g == null ? null : g.get("name"));
            changes.add("group_web_url", g == null ? null : groupOut(g, q).get("web_url"));
        }
        for (Part photo : q.files("photo")) {
            JsonObject image = image(q, photo);
            image.addProperty("updated_at", db.now());
            changes.add("photo", image);
            changes.add("photo_url", image.get("image_url"));
        }
        JsonObject merged = c.deepCopy();
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) merged.add(e.getKey(), e.getValue());
        changes.add("tags", hashtags(s(merged, "subject"), s(merged, "body")));
        if (c.has("id")) return db.update("conversations", id(c), changes);
        changes.add("links", obj("author", q.me));
        changes.addProperty("locked", false);
        if (!changes.has("is_anonymous")) changes.addProperty("is_anonymous", false);
        return db.create("conversations", changes);
    }

    /** Creates (c is {}) or edits a comment or reply of conversation {id}; body is multipart or JSON. */
    private JsonObject saveComment(Req q, String parent, JsonObject c) {
        JsonObject conversation = must("conversations", q.p("id"));
        if (b(conversation, "locked")) throw new Fail(403, "This conversation is locked");
        if (parent != null) {
            JsonObject p = must("comments", parent);
            if (!q.p("id").equals(s(p, "links.conversation")) || s(p, "links.comment") != null) throw new Fail(404, "No comment " + parent + " to reply to");
        }
        JsonObject in = q.isMultipart() ? new JsonObject() : q.json();
        if (q.isMultipart()) for (Map.Entry<String, List<String>> e : q.fields().entrySet()) in.addProperty(e.getKey(), e.getValue().get(0));
        JsonObject changes = new JsonObject();
        for (String k : new String[]{"body", "is_anonymous"}) if (in.has(k)) changes.add(k, in.get(k));
        for (Part photo : q.files("photo")) {
            JsonObject image = image(q, photo);
            changes.add("photo", image);
            changes.add("photo_url", image.get("image_url"));
        }
        if (!c.has("id") && isEmpty(s(changes, "body")) && !changes.has("photo")) throw new Fail(422, "A comment needs a body or a photo");
        changes.add("tags", hashtags(changes.has("body") ? s(changes, "body") : s(c, "body")));
        db.update("conversations", id(conversation), new JsonObject());
        if (c.has("id")) return db.update("comments", id(c), changes);
        changes.add("links", obj("author", q.me, "conversation", q.p("id"), "comment", parent));
        if (!changes.has("is_anonymous")) changes.addProperty("is_anonymous", false);
        changes.addProperty("locked", false);
        return db.create("comments", changes);
    }

    private JsonObject ownComment(Req q, String id, String parent) {
        JsonObject c = must("comments", id);
        if (!q.p("id").equals(s(c, "links.conversation")) || !String.valueOf(parent).equals(String.valueOf(s(c, "links.comment")))) {
            throw new Fail(404, "No comment " + id + " here");
        }
        if (!q.me.equals(s(c, "links.author"))) throw new Fail(403, "Not your comment");
        return c;
    }

    private Object upvote(Req q, String type, String id) {
        String kind = UPVOTE_KIND.get(type);
        if (kind == null) throw new Fail(404, "Not upvotable: " + type);
        List<JsonObject> mine = db.find("upvotes", u -> q.me.equals(s(u, "profile")) && kind.equals(s(u, "kind")) && id.equals(s(u, "target")));
        JsonObject u = mine.isEmpty() ? db.create("upvotes", obj("profile", q.me, "kind", kind, "target", id, "context", upvoteTarget(kind, id))) : mine.get(0);
        return obj("upvotes", upvoteOut(u));
    }

    private JsonObject myUpvote(Req q, String type, String id) {
        String kind = UPVOTE_KIND.get(type);
        for (JsonObject u : db.find("upvotes", u -> q.me.equals(s(u, "profile")) && String.valueOf(kind).equals(s(u, "kind")) && id.equals(s(u, "target")))) return u;
        throw new Fail(404, "Not upvoted");
    }

    private Object upvoteList(Req q, String type) {
        String kind = UPVOTE_KIND.get(type);
        if (kind == null) throw new Fail(404, "Not upvotable: " + type);
        return page(q, newest(db.find("upvotes", u -> q.me.equals(s(u, "profile")) && kind.equals(s(u, "kind")))), "upvotes", this::upvoteOut);
    }

    /** The typed ids of an upvoted item (UpvotableItem keys), or 404 when the item does not exist. */
    private JsonObject upvoteTarget(String kind, String id) {
        switch (kind) {
            case "conversation":
                must("conversations", id);
                return obj("conversation", id);
            case "comment":
                return obj("comment", id, "conversation", s(must("comments", id), "links.conversation"));
            case "photo":
                return obj("photo", id, "location", s(must("photos", id), "links.location"));
            default:
                for (JsonObject review : db.find("reviews", x -> true)) {
                    for (JsonElement item : arr(review, "items")) if (id.equals(s(item.getAsJsonObject(), "id"))) return obj("item", id, "review", id(review));
                }
                throw new Fail(404, "No review item " + id);
        }
    }

    /** The user's own doings, newest first, with cursor paging and the objects they refer to in "linked". */
    private Object activity(Req q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : db.find("conversations", c -> q.me.equals(s(c, "links.author")))) all.add(typed(convOut(c, q.me), "conversations"));
        for (JsonObject c : db.find("comments", c -> q.me.equals(s(c, "links.author")))) all.add(typed(commentOut(c, q.me), "conversation_comments"));
        for (JsonObject x : db.find("reviews", x -> q.me.equals(s(x, "links.profile")))) all.add(typed(reviewOut(x, q.me), "reviews"));
        for (JsonObject ph : db.find("photos", ph -> q.me.equals(s(ph, "links.profile")))) all.add(typed(photoOut(ph, q), "location_photos"));
        for (JsonObject u : db.find("upvotes", u -> q.me.equals(s(u, "profile")))) all.add(typed(upvoteOut(u), UPVOTE_ACTIVITY.get(s(u, "kind"))));
        for (JsonObject p : db.find("praises", p -> q.me.equals(s(p, "praiser")))) all.add(typed(praiseOut(p, "praisee"), "praisees"));
        newest(all);
        int from = Math.max(0, q.qi("page_cursor", 0)), size = q.qi("page_size", 20) > 0 ? q.qi("page_size", 20) : 20;
        List<JsonObject> slice = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        Map<String, JsonObject> linked = new LinkedHashMap<>();
        for (JsonObject a : slice) {
            String type = s(a, "type");
            if (type.endsWith("_upvotes")) {
                link(linked, "conversations", s(a, "conversation"), q);
                link(linked, "reviews", s(a, "review"), q);
                link(linked, "locations", s(a, "location"), q);
                link(linked, "photos", s(a, "photo"), q);
            } else if (type.equals("conversation_comments")) {
                link(linked, "conversations", s(a, "links.conversation"), q);
            } else if (type.equals("praisees")) {
                link(linked, "profiles", s(a, "profile"), q);
            } else if (!type.equals("conversations")) {
                link(linked, "locations", s(a, "links.location"), q);
                link(linked, "reviews", s(a, "links.review"), q);
            }
        }
        JsonObject meta = new JsonObject();
        if (from + size < all.size()) meta.addProperty("next_page", q.base + "/v1/profile/activity?page_cursor=" + (from + size) + "&page_size=" + size);
        return obj("data", toArray(slice), "linked", toArray(linked.values()), "meta", meta);
    }

    private void link(Map<String, JsonObject> linked, String type, String id, Req q) {
        if (id == null || linked.containsKey(type + "/" + id)) return;
        JsonObject o = db.get(type, id);
        if (o == null) return;
        String me = q.me;
        JsonObject v = type.equals("profiles") ? profileOut(o, me) : type.equals("conversations") ? convOut(o, me)
                : type.equals("locations") ? locOut(o, q) : type.equals("organizations") ? orgOut(o) : type.equals("photos") ? photoOut(o, q) : reviewOut(o, me);
        linked.put(type + "/" + id, typed(v, type.equals("photos") ? "location_photos" : type));
        if (type.equals("reviews")) {
            v.addProperty("location", s(v, "links.location"));
            link(linked, "locations", s(v, "links.location"), q);
        }
        if (type.equals("locations")) for (String org : strings(v, "links.organizations")) link(linked, "organizations", org, q);
    }

    /** Sends a message: into thread (a reply, to the other participant) or as a new thread to in[recipientKey]. */
    private JsonObject send(Req q, String thread, JsonObject in, String recipientKey) {
        JsonObject t = thread == null ? null : myThread(q, thread);
        String recipient = t == null ? s(in, recipientKey) : other(t, q.me);
        if (t == null && (must("profiles", recipient) == null || recipient.equals(q.me))) throw new Fail(422, "Cannot message yourself");
        if (blocked(q.me, recipient) || blocked(recipient, q.me)) throw new Fail(403, "Messaging between these profiles is blocked");
        if (isEmpty(s(in, "body"))) throw new Fail(422, "A message needs a body");
        Integer offer;
        try {
            offer = isEmpty(s(in, "offer")) ? null : Integer.valueOf(s(in, "offer"));
        } catch (NumberFormatException e) {
            throw new Fail(422, "offer must be a whole number");
        }
        JsonObject to = db.get("profiles", recipient);
        if (offer != null && !isEmpty(s(to, "offer_threshold")) && Objects.equals(s(in, "offer_type"), s(to, "offer_salary_type"))
                && offer < Integer.parseInt(s(to, "offer_threshold"))) throw new Fail(422, "The offer is below the recipient's threshold");
        String subject = isEmpty(s(in, "subject")) && t != null ? s(t, "subject") : s(in, "subject");
        if (t == null) t = db.create("threads", obj("subject", subject, "participants", array(Arrays.asList(q.me, recipient))));
        db.update("threads", id(t), obj("hidden_for", new JsonArray()));
        return db.create("thread_messages", obj("thread", id(t), "sender", q.me, "recipient", recipient, "subject", subject,
                "body", s(in, "body"), "read", false, "resume_url", "true".equals(s(in, "resume_url")) ? q.base + "/resumes/" + q.me
                        : blankToNull(s(in, "resume_url")), "offer", offer,
                "offer_type", blankToNull(s(in, "offer_type"))));
    }

    private Object markRead(Req q, boolean read) {
        String thread = id(myThread(q, q.p("id")));
        List<JsonObject> received = newest(db.find("thread_messages", m -> thread.equals(s(m, "thread")) && q.me.equals(s(m, "recipient"))));
        for (JsonObject m : read ? received : received.subList(0, Math.min(1, received.size()))) m.addProperty("read", read);
        return new JsonObject();
    }

    /** Legacy inbox/sent: the newest message of each thread that the user received / sent. */
    private Object heads(Req q, String role) {
        List<JsonObject> heads = new ArrayList<>();
        for (JsonObject t : db.find("threads", t -> strings(t, "participants").contains(q.me) && !strings(t, "hidden_for").contains(q.me))) {
            List<JsonObject> mine = newest(db.find("thread_messages", m -> id(t).equals(s(m, "thread")) && q.me.equals(s(m, role))));
            if (!mine.isEmpty()) heads.add(mine.get(0));
        }
        return page(q, newest(heads), "data", this::legacyOut);
    }

    private JsonObject myThread(Req q, String id) {
        JsonObject t = must("threads", id);
        if (!strings(t, "participants").contains(q.me)) throw new Fail(404, "No thread " + id);
        return t;
    }

    private List<JsonObject> messagesOf(JsonObject thread) {
        return db.find("thread_messages", m -> id(thread).equals(s(m, "thread")));
    }

    private JsonObject savePraise(Req q, JsonObject in) {
        String praisee = s(in, "praisee");
        if (praisee != null && must("profiles", praisee) != null && praisee.equals(q.me)) throw new Fail(422, "You cannot praise yourself");
        if (praisee == null && isEmpty(s(in, "full_name"))) throw new Fail(422, "Name whom you praise");
        JsonObject changes = new JsonObject();
        for (String k : new String[]{"comment", "full_name", "rating", "company_name", "location", "form_type", "affiliation_type"}) {
            if (in.has(k)) changes.add(k, in.get(k));
        }
        changes.addProperty("comment_status", "APPROVED");
        List<JsonObject> earlier = praisee == null ? Collections.<JsonObject>emptyList()
                : db.find("praises", p -> q.me.equals(s(p, "praiser")) && praisee.equals(s(p, "praisee")));
        if (!earlier.isEmpty()) return db.update("praises", id(earlier.get(0)), changes);
        changes.addProperty("praiser", q.me);
        changes.addProperty("praisee", praisee);
        return db.create("praises", changes);
    }

    // ---------------------------------------------------------------- views

    private JsonObject profileOut(JsonObject p, String me) {
        JsonObject v = p.deepCopy();
        String pid = id(p);
        for (String kind : PROFILE_ITEMS) v.add(kind, toArray(db.find(kind, i -> pid.equals(s(i, "owner_id")))));
        v.addProperty("reviews_count", db.find("reviews", x -> pid.equals(s(x, "links.profile"))).size());
        v.addProperty("conversations_count", db.find("conversations", c -> pid.equals(s(c, "links.author"))).size());
        v.addProperty("praises_count", db.find("praises", x -> pid.equals(s(x, "praisee"))).size());
        v.addProperty("followed", follows(me, pid));
        if (!v.has("display_name")) v.addProperty("display_name", name(p));
        return v;
    }

    private JsonObject convOut(JsonObject c, String me) {
        JsonObject v = c.deepCopy();
        List<String> top = new ArrayList<>(), replies = new ArrayList<>();
        for (JsonObject x : db.find("comments", x -> id(c).equals(s(x, "links.conversation")))) (s(x, "links.comment") == null ? top : replies).add(id(x));
        v.addProperty("comments_count", top.size());
        v.addProperty("comments_and_replies_count", top.size() + replies.size());
        links(v).add("comments", array(top));
        links(v).add("replies", array(replies));
        // Once someone else has answered, the author may only make it anonymous.
        v.addProperty("writable", me.equals(s(c, "links.author"))
                && db.find("comments", x -> id(c).equals(s(x, "links.conversation")) && !me.equals(s(x, "links.author"))).isEmpty());
        return upvoteInfo(v, "conversation", me);
    }

    private JsonObject commentOut(JsonObject c, String me) {
        JsonObject v = c.deepCopy();
        List<String> replies = new ArrayList<>();
        boolean othersReplied = false;
        for (JsonObject x : db.find("comments", x -> id(c).equals(s(x, "links.comment")))) {
            replies.add(id(x));
            othersReplied |= !me.equals(s(x, "links.author"));
        }
        v.addProperty("replies_count", replies.size());
        links(v).add("replies", array(replies));
        v.addProperty("writable", me.equals(s(c, "links.author")) && !othersReplied);
        return upvoteInfo(v, "comment", me);
    }

    private JsonObject reviewOut(JsonObject x, String me) {
        JsonObject v = x.deepCopy();
        links(v).add("photos", array(ids(db.find("photos", ph -> id(x).equals(s(ph, "links.review"))))));
        boolean othersUpvoted = false;
        for (JsonElement item : arr(v, "items")) {
            upvoteInfo(item.getAsJsonObject(), "item", me);
            othersUpvoted |= !db.find("upvotes", u -> "item".equals(s(u, "kind")) && s(item.getAsJsonObject(), "id").equals(s(u, "target"))
                    && !s(x, "links.profile").equals(s(u, "profile"))).isEmpty();
        }
        // Once others have upvoted it, the author may only make it anonymous.
        v.addProperty("writable", me.equals(s(x, "links.profile")) && !othersUpvoted);
        return v;
    }

    /** A photo; a seeded one's address, given from "/uploads", is completed with this server's base. */
    private JsonObject photoOut(JsonObject ph, Req q) {
        JsonObject v = ph.deepCopy();
        v.addProperty("writable", q.me.equals(s(ph, "links.profile")));
        String url = s(v, "image_url");
        if (url != null && url.startsWith("/")) v.addProperty("image_url", q.base + url);
        return upvoteInfo(v, "photo", q.me);
    }

    private JsonObject upvoteInfo(JsonObject v, String kind, String me) {
        List<JsonObject> ups = db.find("upvotes", u -> kind.equals(s(u, "kind")) && s(v, "id").equals(s(u, "target")));
        v.addProperty("upvotes_count", ups.size());
        v.addProperty("upvoted", ups.stream().anyMatch(u -> me.equals(s(u, "profile"))));
        v.addProperty("upvotable", true);
        return v;
    }

    private JsonObject upvoteOut(JsonObject u) {
        JsonObject v = u.getAsJsonObject("context").deepCopy();
        v.addProperty("id", s(u, "target"));
        v.addProperty("created_at", s(u, "created_at"));
        return v;
    }

    /** A location with its reviews' and photos' ids, web page, review count and average tag ratings (POSITIVE 1, NEUTRAL .5, NEGATIVE 0). */
    private JsonObject locOut(JsonObject l, Req q) {
        JsonObject v = l.deepCopy();
        List<JsonObject> reviews = db.find("reviews", x -> id(l).equals(s(x, "links.location")));
        links(v).add("reviews", array(ids(reviews)));
        links(v).add("photos", array(ids(db.find("photos", ph -> id(l).equals(s(ph, "links.location"))))));
        if (!links(v).has("organizations")) links(v).add("organizations", new JsonArray());
        if (!v.has("web_url")) v.addProperty("web_url", q.base + "/companies/" + id(l));
        v.addProperty("review_count", reviews.size());
        String[] topics = {"overall", "job", "management", "interview"};
        double[] sum = new double[4];
        int[] n = new int[4];
        for (JsonObject x : reviews) {
            for (JsonElement tag : arr(x, "tags")) {
                Double value = RATING.get(String.valueOf(s(tag.getAsJsonObject(), "rating")));
                if (value == null) continue;
                int topic = Arrays.asList(topics).indexOf(String.valueOf(s(tag.getAsJsonObject(), "topic")).toLowerCase());
                for (int i : topic > 0 ? new int[]{0, topic} : new int[]{0}) {
                    sum[i] += value;
                    n[i]++;
                }
            }
        }
        JsonObject ratings = new JsonObject();
        for (int i = 0; i < 4; i++) if (n[i] > 0) ratings.addProperty(topics[i], sum[i] / n[i]);
        v.add("review_ratings", ratings);
        if (n[0] > 0) v.addProperty("review_rating", sum[0] / n[0]);
        return v;
    }

    private JsonObject orgOut(JsonObject o) {
        JsonObject v = o.deepCopy();
        List<String> locations = ids(locationsOf(id(o)));
        v.add("locations", array(locations));
        v.addProperty("location_count", String.valueOf(locations.size()));
        return v;
    }

    private JsonObject praiseOut(JsonObject p, String profileKey) {
        JsonObject v = p.deepCopy();
        v.addProperty("profile", s(p, profileKey));
        v.addProperty("praisee_id", s(p, "praisee"));
        v.addProperty("profile_id", s(p, "praiser"));
        if (!v.has("affiliation_type")) {
            for (JsonObject a : db.find("affiliations", a -> String.valueOf(s(p, "praiser")).equals(s(a, "owner")) && String.valueOf(s(p, "praisee")).equals(s(a, "affiliate")))) {
                v.add("affiliation_type", a.get("affiliation_type"));
            }
        }
        return v;
    }

    private JsonObject threadOut(JsonObject t, String me) {
        List<JsonObject> messages = newest(messagesOf(t));
        String firstReceived = null;
        for (JsonObject m : messages) if (me.equals(s(m, "recipient"))) firstReceived = s(m, "created_at");
        boolean replied = false;
        for (JsonObject m : messages) replied |= firstReceived != null && me.equals(s(m, "sender")) && s(m, "created_at").compareTo(firstReceived) > 0;
        return obj("id", id(t), "created_at", s(t, "created_at"), "updated_at", s(t, "updated_at"), "subject", s(t, "subject"),
                "replied", replied, "last_message", messages.isEmpty() ? null : messageOut(messages.get(0), me));
    }

    /** A message as ThreadMessage; "read" is the recipient's mark (always true in the sender's own view). */
    private JsonObject messageOut(JsonObject m, String me) {
        JsonObject sender = db.get("profiles", s(m, "sender")), recipient = db.get("profiles", s(m, "recipient"));
        return obj("id", id(m), "created_at", s(m, "created_at"), "type", "messages", "sender_name", sender == null ? null : name(sender),
                "recipient_name", recipient == null ? null : name(recipient), "subject", s(m, "subject"), "body", s(m, "body"),
                "read", me.equals(s(m, "sender")) || b(m, "read"), "offer", m.get("offer"), "offer_type", s(m, "offer_type"),
                "resume_url", s(m, "resume_url"), "links", obj("thread_id", s(m, "thread"), "recipient_id", s(m, "recipient"), "sender_id", s(m, "sender")));
    }

    /** A message as the legacy Message model. */
    private JsonObject legacyOut(JsonObject m) {
        return obj("id", id(m), "created_at", s(m, "created_at"), "subject", s(m, "subject"), "body", s(m, "body"), "read", b(m, "read"),
                "resume_url", s(m, "resume_url"), "offer", m.get("offer"), "offer_type", s(m, "offer_type"),
                "links", obj("sender", s(m, "sender"), "recipient", s(m, "recipient"), "thread", s(m, "thread")));
    }

    private JsonObject groupOut(JsonObject g, Req q) {
        JsonObject v = g.deepCopy();
        List<JsonObject> members = db.find("group_members", m -> id(g).equals(s(m, "group")));
        v.addProperty("members_count", members.size());
        v.addProperty("member", members.stream().anyMatch(m -> q.me.equals(s(m, "profile_id"))));
        if (!v.has("web_url")) v.addProperty("web_url", q.base + "/groups/" + id(g));
        return v;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject must(String coll, String id) {
        JsonObject o = db.get(coll, id);
        if (o == null) throw new Fail(404, "No " + coll + " " + id);
        return o;
    }

    private JsonObject owned(String coll, String id, String ownerPath, String me) {
        JsonObject o = must(coll, id);
        if (!me.equals(s(o, ownerPath))) throw new Fail(403, "Only its owner may change " + coll + " " + id);
        return o;
    }

    /** One page of items (query page, 1-based, and page_size, default 20) under key, with meta {total, pages}. */
    private static StandInServer.Reply html(String title, String body) {
        return new StandInServer.Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
    }

    private static JsonObject page(Req q, List<JsonObject> items, String key, Function<JsonObject, JsonObject> view) {
        int size = q.qi("page_size", 20) > 0 ? q.qi("page_size", 20) : 20, page = Math.max(1, q.qi("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) out.add(view.apply(items.get(i)));
        return obj(key, out, "meta", obj("total", items.size(), "pages", (items.size() + size - 1) / size));
    }

    private static List<JsonObject> newest(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, "created_at"))).reversed());
        return list;
    }

    private String freshAt(String conversation, String updatedAt) {
        String latest = updatedAt;
        for (JsonObject x : db.find("comments", x -> conversation.equals(s(x, "links.conversation")))) {
            if (s(x, "created_at").compareTo(latest) > 0) latest = s(x, "created_at");
        }
        return latest;
    }

    private boolean follows(String who, String whom) {
        return !db.find("follows", f -> who.equals(s(f, "profile")) && whom.equals(s(f, "followee"))).isEmpty();
    }

    private boolean blocked(String who, String whom) {
        return whom != null && !db.find("blocks", x -> who.equals(s(x, "profile")) && whom.equals(s(x, "blocked"))).isEmpty();
    }

    private static String other(JsonObject thread, String me) {
        for (String p : strings(thread, "participants")) if (!p.equals(me)) return p;
        return me;
    }

    private List<JsonObject> locationsOf(String organization) {
        return db.find("locations", l -> strings(l, "links.organizations").contains(organization));
    }

    private String orgNames(JsonObject location) {
        StringBuilder sb = new StringBuilder();
        for (String org : strings(location, "links.organizations")) {
            JsonObject o = db.get("organizations", org);
            if (o != null) sb.append(text(o, "common_name", "business_name")).append(' ');
        }
        return sb.toString();
    }

    /** The organizations of the given location views, each once. */
    private JsonArray orgsOf(List<JsonObject> locations) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject l : locations) {
            for (String org : strings(l, "links.organizations")) if (db.get("organizations", org) != null) out.put(org, orgOut(db.get("organizations", org)));
        }
        return toArray(out.values());
    }

    private List<JsonObject> photosOf(String contentType, String id) {
        String owner = contentType.endsWith("s") ? contentType.substring(0, contentType.length() - 1) : contentType;
        if (!owner.equals("location") && !owner.equals("review")) throw new Fail(404, "No photos of " + contentType);
        must(contentType, id);
        return db.find("photos", ph -> id.equals(s(ph, "links." + owner)));
    }

    /** Stores an uploaded image and returns the Photo fields describing it. */
    private JsonObject image(Req q, Part part) {
        String type = part.type != null ? part.type : "application/octet-stream";
        String file = db.putFile(type, part.data);
        return obj("image_url", q.base + "/uploads/" + file, "image_file_name", part.filename != null ? part.filename : file,
                "image_file_size", part.data.length, "image_content_type", type, "image_updated_at", db.now());
    }

    private void dropPhoto(String id) {
        db.remove("photos", id);
        dropUpvotes("photo", id);
    }

    private void dropComment(String id) {
        for (JsonObject reply : db.find("comments", x -> id.equals(s(x, "links.comment")))) dropComment(id(reply));
        db.remove("comments", id);
        dropUpvotes("comment", id);
    }

    private void dropUpvotes(String kind, String target) {
        db.removeIf("upvotes", u -> kind.equals(s(u, "kind")) && target.equals(s(u, "target")));
    }

    private String profileText(JsonObject p) {
        StringBuilder sb = new StringBuilder(text(p, "first_name", "last_name", "display_name", "username", "headline", "summary", "traits", "city"));
        for (JsonObject position : db.find("positions", x -> id(p).equals(s(x, "owner_id")))) sb.append(' ').append(text(position, "title", "company_name"));
        return sb.toString();
    }

    /** True when every word of the keywords (if any; commas separate words too) occurs in the text, ignoring case. */
    private static boolean words(String text, String keywords) {
        if (isEmpty(keywords)) return true;
        for (String w : keywords.toLowerCase().replace(',', ' ').trim().split("\\s+")) if (!text.toLowerCase().contains(w)) return false;
        return true;
    }

    /** True when each comma-separated part of l (as in "Springfield, IL" or a zip code) matches the address. */
    private static boolean place(JsonObject o, String l) {
        if (isEmpty(l)) return true;
        String address = text(o, "address1", "city", "state", "zip_code").toLowerCase();
        for (String part : l.toLowerCase().split(",")) if (!address.contains(part.trim())) return false;
        return true;
    }

    /** The named members (strings or arrays of strings) joined with spaces. */
    private static String text(JsonObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            JsonElement e = Store.at(o, k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) sb.append(x.isJsonPrimitive() ? x.getAsString() : "").append(' ');
            else if (e != null && e.isJsonPrimitive()) sb.append(e.getAsString()).append(' ');
        }
        return sb.toString();
    }

    private static JsonArray hashtags(String... texts) {
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        for (String t : texts) {
            if (t == null) continue;
            Matcher m = HASHTAG.matcher(t);
            while (m.find()) tags.add(m.group(1));
        }
        return array(new ArrayList<>(tags));
    }

    /** ReviewRating name for the average of the tags on this topic (all tags for OVERALL), or null. */
    private static String rating(JsonArray tags, String topic) {
        double sum = 0;
        int n = 0;
        for (JsonObject tag : objects(tags)) {
            Double value = RATING.get(String.valueOf(s(tag, "rating")));
            if (value != null && ("OVERALL".equals(topic) || String.valueOf(topic).equals(s(tag, "topic")))) {
                sum += value;
                n++;
            }
        }
        return n == 0 ? null : sum / n < 0.33 ? "NEGATIVE" : sum / n < 0.66 ? "NEUTRAL" : "POSITIVE";
    }

    /** A one-page PDF with the given lines of text. */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 720 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + (text.length() + 3) + " >>\nstream\n" + text + " ET\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static String name(JsonObject p) {
        return s(p, "display_name") != null ? s(p, "display_name") : (String.valueOf(s(p, "first_name")) + " " + String.valueOf(s(p, "last_name"))).replace("null", "").trim();
    }

    private static JsonObject links(JsonObject v) {
        if (!v.has("links") || !v.get("links").isJsonObject()) v.add("links", new JsonObject());
        return v.getAsJsonObject("links");
    }

    private static JsonObject typed(JsonObject v, String type) {
        v.addProperty("type", type);
        return v;
    }

    private static String id(JsonObject o) {
        return o.get("id").getAsString();
    }

    private static List<String> ids(List<JsonObject> list) {
        List<String> out = new ArrayList<>();
        for (JsonObject o : list) out.add(id(o));
        return out;
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = Store.at(o, key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : 0;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = Store.at(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static List<String> values(Map<String, List<String>> fields, String name) {
        List<String> v = fields.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    private static String at(List<String> list, int i) {
        return i < list.size() ? list.get(i) : null;
    }

    private static boolean has(String csv, String name) {
        return csv != null && Arrays.asList(csv.split(",")).contains(name);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String blankToNull(String s) {
        return isEmpty(s) ? null : s;
    }
}
