/*
 * Stand-in for the app's own backend, which can't be had: a small working replacement server on this
 * machine (localhost) for every endpoint of JalbetorRestInterface that the app calls, the bootstrap
 * files that AmazonS3RestInterface reads (served from stubs/s3, or the folder that the system property
 * "backend.s3" names), and the backend pages that the app opens in a WebView. Everything is kept in
 * memory, in the app's own model classes. Outside sign-in (Facebook, Google, the corporate "tpn"
 * exchange, the OAuth pages of Twitter, LinkedIn, Salesforce...) is a plain stand-in: the account id or
 * credential the app sends maps to an account kept here; nothing outside is reached.
 *
 * Start: BackendServer.start(port) (0 picks a free port) in the caller's JVM, then getBaseUrl(); or
 * main(port [corporateUser:password ...]).
 */
package com.jalbetor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.jalbetor.io.capability.Capabilities;
import com.jalbetor.io.capability.Crm;
import com.jalbetor.io.capability.NotificationType;
import com.jalbetor.io.capability.ServiceCapability;
import com.jalbetor.io.capability.ServiceType;
import com.jalbetor.io.capability.Virality;
import com.jalbetor.io.model.AutoPost;
import com.jalbetor.io.model.Confidence;
import com.jalbetor.io.model.Device;
import com.jalbetor.io.model.InvitationSummery;
import com.jalbetor.io.model.InviteStatus;
import com.jalbetor.io.model.Revision;
import com.jalbetor.io.model.Service;
import com.jalbetor.io.model.Skeleton;
import com.jalbetor.io.model.Status;
import com.jalbetor.io.model.Storage;
import com.jalbetor.io.model.Upload;
import com.jalbetor.io.model.Uploads;
import com.jalbetor.io.model.User;
import com.jalbetor.io.model.contact.contact.Contact;
import com.jalbetor.io.model.contact.contact.Name;
import com.jalbetor.io.model.contact.contact.Note;
import com.jalbetor.io.model.contact.contact.Opportunity;
import com.jalbetor.io.model.contact.contact.Phone;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.contact.contact.RawContact;
import com.jalbetor.io.model.contact.contact.Source;
import com.jalbetor.io.model.contact.contact.Work;
import com.jalbetor.io.model.profile.PDContact;
import com.jalbetor.io.model.relations.Relation;
import com.jalbetor.profile.loader.model.OpportunityStage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {
    /** The statuses the app handles; 1001, 1005 and 1007 are this server's own failures. */
    static final int INVALID_APPLICATION = 1001, ALREADY_USER = 1002, NO_SUCH_USER = 1003,
            NOT_FOUND = 1005, UNKNOWN_SERVICE_USER = 1006, BAD_INPUT = 1007,
            FAILED_TO_AUTHORIZE = 1013, FAILED_TO_VALIDATE = 1020, ALREADY_LINKED = 1031;
    private static final int OPEN = 0, USER = 1, WEB = 2;
    /** The services a user may connect; the Salesforce stand-in offers the CRM calls served below. */
    private static final ServiceType[] SERVICES = {ServiceType.facebook, ServiceType.twitter,
            ServiceType.linkedin, ServiceType.google, ServiceType.googlePlus, ServiceType.salesforce};
    private static final String CRM = "{contact:[{operation:read}],opportunity:[{operation:read},"
            + "{operation:update}],note:[{operation:read},{operation:create,properties:{isPrivate:[true,false],"
            + "hasTitle:[true]}}],call:[{operation:create,properties:{direction:[incoming,outgoing]}}]}";
    private static final List<String> CRM_STAGES = Arrays.asList("Prospecting", "Qualification",
            "Needs Analysis", "Value Proposition", "Id. Decision Makers", "Perception Analysis",
            "Proposal/Price Quote", "Negotiation/Review", "Closed Won", "Closed Lost");

    private final Gson gson = new Gson();
    private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** Ids handed out by the server start above the app's local row ids, so the two never meet. */
    private long lastId = 100000000L;
    private final Map<Long, Account> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Stand-in of the corporate directory: username to password, and to the linked user. */
    private final Map<String, String> corporate = new HashMap<>();
    private final Map<String, Long> corporateUsers = new HashMap<>();
    private final Map<String, Long> organizations = new HashMap<>();
    private final List<DirectoryEntry> directory = new ArrayList<>();
    private final Map<Long, byte[]> pictures = new HashMap<>();

    static class Account {
        final User user = new User();
        String password;
        final Storage storage = new Storage();
        final Map<Long, RawContact> items = new LinkedHashMap<>();
        final Set<Long> groups = new HashSet<>();
        /** "deviceId/local contact id" to the group made for it at upload. */
        final Map<String, Long> localGroups = new HashMap<>();
        final List<Map<String, Object>> kept = new ArrayList<>();
    }

    static class Session {
        final long userId, deviceId;
        final String token;

        Session(long userId, long deviceId, String token) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.token = token;
        }
    }

    /** What users said about a phone number: spam marks, crowdsourced names, confidence votes. */
    static class DirectoryEntry {
        String key;
        final Set<Long> spam = new HashSet<>();
        final Map<Long, String> names = new LinkedHashMap<>();
        final Map<String, Map<Long, Integer>> votes = new HashMap<>();
    }

    static class Fail extends Exception {
        final int status, http;

        Fail(int status, String msg) {
            this(status, msg, 200);
        }

        Fail(int status, String msg, int http) {
            super(msg);
            this.status = status;
            this.http = http;
        }
    }

    /** A non-JSON answer: a page, a redirect, a file. */
    static class Raw {
        final int code;
        final String type, location;
        final byte[] bytes;

        Raw(int code, String type, byte[] bytes, String location) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
            this.location = location;
        }
    }

    static class Req {
        Map<String, String> path = new HashMap<>(), query, form;
        byte[] body;
        String base, bearer, contentType;
        Session session;
        Account account;

        String p(String k) { return path.get(k); }
        long pl(String k) throws Fail { return number(path.get(k)); }
        String f(String k) { return form.get(k); }
        String q(String k) { return query.get(k); }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        String[] parts;
        int kind;
        Handler handler;
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 2);
            server.addCorporateAccount(account[0], account.length > 1 ? account[1] : "");
        }
        System.out.println("Backend replacement at " + server.getBaseUrl());
    }

    private BackendServer(int port) throws IOException {
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Ends with '/': Retrofit drops it before its paths, AddServiceActivity appends "services/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** An account of the corporate directory that the "tpn" exchange signs in with. */
    public synchronized void addCorporateAccount(String username, String password) {
        corporate.put(username.toLowerCase(Locale.US), password);
    }

    /** What the server kept for a user of one kind: invite, post, follow, task, debug, extension... */
    public synchronized List<Map<String, Object>> kept(long userId, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        Account a = users.get(userId);
        if (a != null) {
            for (Map<String, Object> m : a.kept) {
                if (kind.equals(m.get("kind"))) out.add(m);
            }
        }
        return out;
    }

    private void routes() {
        // Users and sign-in
        on("POST", "/users", OPEN, r -> {
            String email = lower(r.f("email"));
            if (!isEmail(email) || empty(r.f("password"))) throw new Fail(BAD_INPUT, "Email and password are needed");
            if (byEmail(email) != null) throw new Fail(ALREADY_USER, "There is already a user with this email");
            Account a = newAccount(email, r.f("firstName"), r.f("lastName"));
            a.password = r.f("password");
            return login(a, r);
        });
        on("POST", "/auth", OPEN, r -> {
            Account a = byEmail(lower(r.f("email")));
            if (a == null || a.password == null || !a.password.equals(r.f("password"))) throw new Fail(NO_SUCH_USER, "No user with this email and password");
            if (!empty(r.f("newPassword"))) a.password = r.f("newPassword");
            return login(a, r);
        });
        on("POST", "/users/resetPassword", OPEN, r -> {
            Account a = byEmail(lower(r.f("email")));
            if (a == null) throw new Fail(UNKNOWN_SERVICE_USER, "No user with this email");
            keep(a, "resetPassword", "email", a.user.email, "code", token());
            return true;
        });
        on("GET", "/users/me", USER, r -> skeleton(r.account, r.session.token));
        on("POST", "/users/{userId}/session", USER, r -> {
            device(r.account, r);
            r.account.user.totalSessions++;
            return skeleton(r.account, r.session.token);
        });

        // Outside sign-in and services
        on("POST", "/services/{service}/login", OPEN, r -> {
            String name = lower(r.p("service"));
            Account a = linked(name, serviceUser(r));
            if (a == null) throw new Fail(UNKNOWN_SERVICE_USER, "No user for this " + name + " account");
            a.user.getService(name).token = first(r.f("accessToken"), r.f("authCode"));
            return login(a, r);
        });
        on("POST", "/services/{service}/auth/exchange/credentials", OPEN, r -> {
            if (!"tpn".equalsIgnoreCase(r.p("service"))) throw new Fail(FAILED_TO_VALIDATE, "No corporate exchange for " + r.p("service"));
            String username = lower(r.f("username"));
            if (empty(username)) throw new Fail(BAD_INPUT, "Username is needed");
            if (!corporate.containsKey(username)) {
                if (!"true".equals(r.f("createIfMissing"))) throw new Fail(NO_SUCH_USER, "No such corporate user");
                corporate.put(username, r.f("password"));
            }
            if (!corporate.get(username).equals(r.f("password"))) throw new Fail(FAILED_TO_AUTHORIZE, "Corporate authorization failed");
            if (!empty(r.f("newPassword"))) corporate.put(username, r.f("newPassword"));
            Account a = corporateUsers.containsKey(username) ? users.get(corporateUsers.get(username)) : null;
            if (a == null) {
                a = isEmail(username) ? byEmail(username) : null;
                if (a == null) a = newAccount(isEmail(username) ? username : null, null, null);
                String domain = username.substring(username.indexOf('@') + 1);
                if (!organizations.containsKey(domain)) organizations.put(domain, id());
                a.user.setOrganizationId(organizations.get(domain));
                a.user.username = username;
                corporateUsers.put(username, a.user.userId);
            }
            return login(a, r);
        });
        on("POST", "/users/{userId}/services", USER, r -> {
            String name = lower(r.f("serviceName")), id = serviceUser(r);
            if (empty(name)) throw new Fail(BAD_INPUT, "serviceName is needed");
            Account other = linked(name, id);
            if (other != null && other != r.account) throw new Fail(ALREADY_LINKED, "This " + name + " account is linked to another user");
            link(r.account, name, id, first(r.f("fullName"), id), r.f("vanityName"),
                    first(r.f("accessToken"), r.f("authCode")), !"false".equalsIgnoreCase(r.f("active")));
            return r.account.user;
        });
        on("DELETE", "/users/{userId}/services/{serviceId}", USER, r -> {
            r.account.user.services.remove(service(r.account, r.pl("serviceId")));
            return r.account.user;
        });
        on("POST", "/users/{userId}/services/{serviceId}/follow", USER, r -> {
            keep(r.account, "follow", "service", service(r.account, r.pl("serviceId")).serviceName, "otherId", r.f("otherId"));
            return true;
        });
        on("POST", "/users/{userId}/services/{serviceId}/post/generic", USER, r -> {
            Service s = service(r.account, r.pl("serviceId"));
            String id = String.valueOf(id());
            keep(r.account, "post", "service", s.serviceName, "id", id, "shortMessage", r.f("shortMessage"),
                    "longMessage", r.f("longMessage"), "postUrl", r.f("postUrl"));
            return id;
        });
        on("POST", "/invite/autoPost", USER, r -> {
            Service s = service(r.account, number(r.f("recipient")));
            AutoPost post = new AutoPost();
            post.success = s.active && s.valid && !s.isExpired();
            if (post.success) keep(r.account, "post", "service", s.serviceName, "autoPost", "true");
            return post;
        });
        on("GET", "/services/{service}/auth", WEB, r -> {
            Session s = sessions.get(r.bearer);
            if (s == null) return page(401, "Not signed in", "<p>Sign in to the app first.</p>");
            String name = html(lower(r.p("service")));
            return page(200, "Connect " + name, "<p>Stand-in for the sign-in page of " + name + ".</p>"
                    + "<form method='post' action='/services/" + name + "/auth'>"
                    + "<input type='hidden' name='token' value='" + html(s.token) + "'>"
                    + "<label>Your " + name + " account <input name='account'></label>"
                    + "<button type='submit'>Allow</button></form>");
        });
        on("POST", "/services/{service}/auth", WEB, r -> {
            String name = lower(r.p("service")), account = r.f("account");
            Session s = sessions.get(r.f("token"));
            int status = s == null ? INVALID_APPLICATION : empty(account) ? BAD_INPUT : 0;
            if (status == 0) {
                Account other = linked(name, account.trim());
                if (other != null && other.user.userId != s.userId) {
                    status = ALREADY_LINKED;
                } else {
                    link(users.get(s.userId), name, account.trim(), account.trim(), account.trim(), token(), true);
                }
            }
            return new Raw(302, "text/plain", new byte[0], "jalbetor://services/" + encode(name) + "?success="
                    + (status == 0) + (status == 0 ? "&userId=" + s.userId : "&status=" + status));
        });

        // Contacts
        on("GET", "/users/{userId}/contacts", USER, r -> {
            long min = r.q("minRevision") == null ? 0 : number(r.q("minRevision"));
            long limit = r.q("limit") == null ? Long.MAX_VALUE : number(r.q("limit"));
            final boolean desc = "desc".equalsIgnoreCase(r.q("sortOrder"));
            List<RawContact> page = new ArrayList<>();
            for (RawContact c : r.account.items.values()) {
                if (c.revision >= min) page.add(c);
            }
            Collections.sort(page, (x, y) -> desc ? Long.compare(y.revision, x.revision) : Long.compare(x.revision, y.revision));
            Revision revision = new Revision();
            revision.storage = r.account.storage;
            revision.items = new ArrayList<>(page.subList(0, (int) Math.min(limit, page.size())));
            return revision;
        });
        on("POST", "/users/{userId}/contacts", USER, r -> {
            Uploads uploads = gson.fromJson(text(r), Uploads.class);
            if (uploads == null || uploads.uploads == null) throw new Fail(BAD_INPUT, "No uploads");
            Account a = r.account;
            List<Upload> answer = new ArrayList<>();
            for (Upload upload : uploads.uploads) {
                RawContact item = upload.item;
                if (item == null) continue;
                RawContact stored = bySource(a, r.session.deviceId, upload.sourceItemId);
                if (stored != null) {
                    keepIds(item, stored);
                } else {
                    item.itemId = id();
                    item.groupId = group(a, r.session.deviceId, item.groupId);
                    Source source = new Source();
                    source.sourceId = r.session.deviceId;
                    source.sourceItemId = upload.sourceItemId;
                    item.sources = new Source[]{source};
                    item.devices = new String[]{String.valueOf(r.session.deviceId)};
                    item.uploaded = System.currentTimeMillis();
                    if (item.created == 0) item.created = item.uploaded;
                }
                item.ownerId = a.user.userId;
                a.items.put(item.itemId, item);
                touch(a, item);
                Upload done = new Upload();
                done.sourceItemId = upload.sourceItemId;
                done.item = item;
                answer.add(done);
            }
            return answer;
        });
        on("POST", "/users/{userId}/contacts/{itemId}", USER, r -> {
            RawContact item = gson.fromJson(text(r), RawContact.class);
            if (item == null) throw new Fail(BAD_INPUT, "No contact");
            keepIds(item, item(r.account, r.pl("itemId")));
            r.account.items.put(item.itemId, item);
            touch(r.account, item);
            return item;
        });
        on("DELETE", "/users/{userId}/contacts/{itemId}", USER, r -> {
            RawContact item = item(r.account, r.pl("itemId"));
            item.deleted = true;
            touch(r.account, item);
            return true;
        });
        on("PUT", "/users/{userId}/contacts/groups/{groupId}/items/{items}", USER, r -> {
            long group = r.pl("groupId");
            List<RawContact> items = items(r.account, r.p("items"));
            r.account.groups.add(group);
            for (RawContact item : items) {
                item.groupId = group;
                touch(r.account, item);
            }
            return true;
        });
        on("DELETE", "/users/{userId}/contacts/groups/{groupId}/items/{items}", USER, r -> {
            List<RawContact> items = items(r.account, r.p("items"));
            for (RawContact item : items) {
                if (item.groupId != r.pl("groupId")) throw new Fail(NOT_FOUND, "Item " + item.itemId + " is not in this group");
            }
            for (RawContact item : items) {
                item.groupId = id();
                r.account.groups.add(item.groupId);
                touch(r.account, item);
            }
            return items;
        });
        on("POST", "/users/{userId}/contacts/groups/{groupId}/refresh", USER, r -> {
            Contact contact = new Contact();
            contact.groupId = r.pl("groupId");
            contact.contacts = group(r.account, contact.groupId);
            if (contact.contacts.isEmpty()) throw new Fail(NOT_FOUND, "No such contact");
            return contact;
        });
        on("POST", "/users/{userId}/contacts/{itemId}/pictures", USER, r -> {
            RawContact item = item(r.account, r.pl("itemId"));
            if (r.body.length == 0) throw new Fail(BAD_INPUT, "No picture");
            long id = id();
            pictures.put(id, r.body);
            Picture picture = new Picture();
            picture.smallUrl = picture.largeUrl = r.base + "pictures/" + id;
            if (item.picture == null) item.picture = new ArrayList<>();
            item.picture.add(0, picture);
            item.modified = System.currentTimeMillis();
            touch(r.account, item);
            return item;
        });
        on("POST", "/users/{userId}/contacts/groups/{groupId}/pictures/check", USER, r -> {
            ArrayList<RawContact> items = group(r.account, r.pl("groupId"));
            String prefix = r.base + "pictures/";
            for (RawContact item : items) {
                // Only this server's own pictures can be checked; nothing outside is reached.
                if (item.picture != null && item.picture.removeIf(p -> p.largeUrl != null && p.largeUrl.startsWith(prefix)
                        && !pictures.containsKey(Long.valueOf(p.largeUrl.substring(prefix.length()))))) {
                    touch(r.account, item);
                }
            }
            return items;
        });
        on("GET", "/pictures/{id}", WEB, r -> {
            byte[] bytes = pictures.get(r.pl("id"));
            if (bytes == null) return page(404, "Not found", "");
            return new Raw(200, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes, null);
        });
        on("GET", "/users/{userId}/sources/{source}/contacts/search", USER, r -> {
            String[] tokens = lower(first(r.q("q"), "")).trim().split("\\s+");
            List<RawContact> found = new ArrayList<>();
            for (RawContact item : r.account.items.values()) {
                String name = item.name == null ? "" : lower(item.name.getDisplayName());
                boolean all = !item.deleted && r.p("source").equalsIgnoreCase(item.originName);
                for (String token : tokens) all &= name.contains(token);
                if (all) found.add(item);
            }
            return found;
        });
        on("GET", "/users/{userId}/sources/{source}/contacts/{sourceItemId}/relations", USER, r -> {
            RawContact institution = crmItem(r.account, r.p("source"), r.p("sourceItemId"));
            if (institution == null) throw new Fail(NOT_FOUND, "No such contact in " + r.p("source"));
            Set<String> names = new HashSet<>();
            if (institution.name != null) names.add(lower(institution.name.getDisplayName()).trim());
            List<RawContact> related = new ArrayList<>();
            for (RawContact item : r.account.items.values()) {
                if (item == institution || item.deleted || item.work == null || !r.p("source").equalsIgnoreCase(item.originName)) continue;
                for (Work work : item.work) {
                    if (r.p("sourceItemId").equals(work.originFieldId) || work.company != null && names.contains(lower(work.company).trim())) {
                        related.add(item);
                        break;
                    }
                }
            }
            Relation relation = new Relation();
            relation.offset = (int) number(first(r.q("offset"), "0"));
            relation.pageSize = (int) number(first(r.q("pageSize"), "30"));
            relation.totalCount = related.size();
            relation.relationType = "contacts";
            relation.originItemId = r.p("sourceItemId");
            int from = Math.min(relation.offset, related.size()), to = Math.min(from + relation.pageSize, related.size());
            relation.page = new ArrayList<>(related.subList(from, to));
            relation.hasMoreRelations = to < related.size();
            return relation;
        });

        // Directory
        on("GET", "/directory/contacts/{key}", USER, r -> {
            ArrayList<PDContact> found = new ArrayList<>();
            int min = r.q("minConfidence") == null ? 0 : (int) number(r.q("minConfidence"));
            for (String key : r.p("key").split(",")) {
                if (!isPhone(key)) continue;
                List<RawContact> origins = new ArrayList<>();
                for (RawContact origin : origins(key, r.q("target"))) {
                    if (origin.confidence >= min && !("true".equals(r.q("filteredConfidence")) && origin.needsConfirmation)) origins.add(origin);
                }
                PDContact contact = pd(key, r.q("target"), origins);
                if (!origins.isEmpty() || contact.isSpam) found.add(contact);
            }
            return found;
        });
        on("POST", "/directory/contacts/{key}/refresh", USER, r -> pd(r.p("key"), null, origins(r.p("key"), null)));
        on("GET", "/directory/contacts/{phone}/confidence/stats", USER, r -> {
            Confidence confidence = new Confidence();
            List<RawContact> origins = origins(r.p("phone"), null);
            confidence.originCount = origins.size();
            confidence.min = origins.isEmpty() ? 0 : Integer.MAX_VALUE;
            for (RawContact origin : origins) {
                confidence.min = Math.min(confidence.min, origin.confidence);
                confidence.max = Math.max(confidence.max, origin.confidence);
                confidence.average += origin.confidence / (double) origins.size();
            }
            confidence.needsConfirmation = confidence.max < 2;
            return confidence;
        });
        on("POST", "/directory/contacts/{phone}/origins/{origin}/{originItemId}/confidence", USER, r -> vote(r, 1));
        on("DELETE", "/directory/contacts/{phone}/origins/{origin}/{originItemId}/confidence", USER, r -> vote(r, -1));
        on("POST", "/directory/contacts/{phone}/origins/crowdsource/name", USER, r -> {
            if (empty(r.f("name")) || !isPhone(r.p("phone"))) throw new Fail(BAD_INPUT, "A phone number and a name are needed");
            entry(r.p("phone"), null, true).names.put(r.account.user.userId, r.f("name").trim());
            return true;
        });
        on("GET", "/directory/institutions/search", USER, r -> {
            // An institution (a company page) as any user's synced contacts hold it, by its origin.
            for (Account a : users.values()) {
                for (RawContact item : a.items.values()) {
                    if (item.deleted || !first(r.q("originName"), "").equalsIgnoreCase(item.originName)
                            || !first(r.q("originId"), "").equals(item.originItemId)) continue;
                    RawContact origin = gson.fromJson(gson.toJson(item), RawContact.class);
                    origin.itemId = origin.groupId = origin.ownerId = 0;
                    origin.sources = new Source[0];
                    origin.devices = new String[0];
                    PDContact contact = new PDContact();
                    contact.key = origin.originItemId;
                    contact.origins = new ArrayList<>(Collections.singletonList(origin));
                    return contact;
                }
            }
            throw new Fail(NOT_FOUND, "No such institution");
        });
        on("POST", "/directory/{phone}/spam", USER, r -> spam(r, true));
        on("DELETE", "/directory/{phone}/spam", USER, r -> spam(r, false));

        // Invites and the rest
        on("POST", "/invite/email", USER, r -> {
            InvitationSummery summary = new InvitationSummery();
            for (String to : first(r.f("recipient"), "").split(",")) {
                InviteStatus status = new InviteStatus();
                status.destination = to.trim();
                status.success = isEmail(lower(status.destination)) && byEmail(lower(status.destination)) == null;
                status.message = status.success ? "Sent" : isEmail(lower(status.destination)) ? "Already a user" : "Not an email address";
                if (status.success) keep(r.account, "invite", "recipient", status.destination, "code", r.f("code"));
                summary.data.add(status);
                summary.totalSent++;
                if (status.success) summary.successfulSent++;
            }
            summary.status = summary.successfulSent > 0;
            return summary;
        });
        on("POST", "/users/{userId}/invite/device/{extension}", USER, r -> {
            keep(r.account, "extension", "extension", r.p("extension"), "email", r.account.user.email);
            return true;
        });
        on("GET", "/frontend/url/phone/verified", USER, r -> {
            if (!isPhone(r.q("phone"))) throw new Fail(BAD_INPUT, "Not a phone number");
            String code = token();
            keep(r.account, "verify", "phone", r.q("phone"), "code", r.q("code"), "token", code);
            return r.base + "frontend/phone/verify/" + code;
        });
        on("POST", "/users/{userId}/debug/data/submit/{requesterEmail}", USER, r -> {
            keep(r.account, "debug", "requesterEmail", r.p("requesterEmail"), "type", r.contentType, "data", r.body);
            return true;
        });
        on("GET", "/privacy", WEB, r -> page(200, "Privacy policy", "<p>This test server keeps what the app sends in memory, on this machine only.</p>"));
        on("GET", "/terms", WEB, r -> page(200, "Terms of service", "<p>This test server stands in for the app's backend; it offers no service.</p>"));
        on("GET", "/config/bootstrap/{file}", WEB, r -> {
            File file = new File(System.getProperty("backend.s3", "stubs/s3"), "config/bootstrap/" + r.p("file"));
            if (!r.p("file").matches("[\\w.-]+") || !file.isFile()) return page(404, "Not found", "");
            return new Raw(200, "application/json; charset=UTF-8", Files.readAllBytes(file.toPath()), null);
        });

        // PBX: the states of the user's calls (CallStateExchange) and the heartbeats of the running ones, kept
        on("POST", "/users/{userId}/pbx/calls/{callType}", USER, r -> {
            if (empty(r.f("callSid")) || empty(r.f("callState"))) throw new Fail(BAD_INPUT, "A call id and state are needed");
            keep(r.account, "pbx", "callType", r.p("callType"), "phoneNumber", r.f("phoneNumber"), "callSid", r.f("callSid"),
                    "callState", r.f("callState"), "callHeartbeatPeriod", r.f("callHeartbeatPeriod"));
            return true;
        });
        on("POST", "/users/{userId}/pbx/calls/{callSid}/heartbeat", USER, r -> {
            keep(r.account, "heartbeat", "callSid", r.p("callSid"));
            return true;
        });

        // CRM, kept per user on the raw contacts of the CRM source
        on("GET", "/users/{userId}/sources/{source}/describe/entity/opportunity/stages", USER, r -> {
            service(r.account, r.p("source"));
            List<String> values = new ArrayList<>(CRM_STAGES);
            for (RawContact item : r.account.items.values()) {
                if (item.opportunity == null || !r.p("source").equalsIgnoreCase(item.originName)) continue;
                for (Opportunity o : item.opportunity) {
                    if (o.stage != null && !values.contains(o.stage)) values.add(o.stage);
                }
            }
            ArrayList<OpportunityStage> stages = new ArrayList<>();
            for (String value : values) {
                OpportunityStage stage = new OpportunityStage();
                stage.value = value;
                stage.ordinal = stages.size();
                stage.active = true;
                stages.add(stage);
            }
            return stages;
        });
        on("PUT", "/users/{userId}/sources/{source}/contacts/{contactSourceId}/opportunities/{entityId}", USER, r -> {
            service(r.account, r.p("source"));
            RawContact item = crmItem(r.account, r.p("source"), r.p("contactSourceId"));
            if (item == null || empty(r.f("stage")) || item.opportunity == null) return false;
            for (Opportunity o : item.opportunity) {
                if (r.p("entityId").equals(o.originFieldId)) {
                    o.stage = r.f("stage");
                    item.modified = System.currentTimeMillis();
                    touch(r.account, item);
                    return true;
                }
            }
            return false;
        });
        on("POST", "/users/{userId}/sources/{source}/{entity}/{serviceContactId}/notes", USER, r -> {
            service(r.account, r.p("source"));
            RawContact item = crmItem(r.account, r.p("source"), r.p("serviceContactId"));
            if (item == null || empty(r.f("body")) && empty(r.f("title"))) return false;
            Note note = new Note();
            note.originFieldId = String.valueOf(id());
            note.title = r.f("title");
            note.body = r.f("body");
            note.isPrivate = "true".equals(r.f("isPrivate"));
            note.creationDate = item.modified = System.currentTimeMillis();
            if (item.note == null) item.note = new ArrayList<>();
            item.note.add(0, note);
            touch(r.account, item);
            keep(r.account, "note", "source", r.p("source"), "entity", r.p("entity"), "id", r.p("serviceContactId"),
                    "originParentId", r.f("originParentId"), "title", note.title, "body", note.body);
            return true;
        });
        on("POST", "/users/{userId}/sources/{source}/contacts/{serviceContactId}/tasks", USER, r -> {
            service(r.account, r.p("source"));
            keep(r.account, "task", "source", r.p("source"), "id", r.p("serviceContactId"), "originId", r.f("originId"),
                    "subject", r.f("subject"), "status", r.f("status"), "description", r.f("description"),
                    "callDuration", r.f("callDuration"));
            return true;
        });
        on("GET", "/users/{userId}/sources/{source}/redirect", WEB, r -> {
            Session s = sessions.get(r.q("access_token"));
            if (s == null || s.userId != r.pl("userId")) return page(401, "Not signed in", "<p>This link needs a valid sign-in.</p>");
            RawContact item = crmItem(users.get(s.userId), r.p("source"), r.q("entityId"));
            if (item == null) return page(404, "Not found", "<p>No such record in " + html(r.p("source")) + ".</p>");
            StringBuilder body = new StringBuilder("<p>" + html(r.p("source")) + " record " + html(r.q("entityId")) + "</p><ul>");
            for (Phone phone : item.phone == null ? new ArrayList<Phone>() : item.phone) body.append("<li>").append(html(phone.original)).append("</li>");
            for (Opportunity o : item.opportunity == null ? new ArrayList<Opportunity>() : item.opportunity) {
                body.append("<li>").append(html(o.name)).append(": ").append(html(o.stage)).append("</li>");
            }
            for (Note n : item.note == null ? new ArrayList<Note>() : item.note) {
                body.append("<li>").append(html(n.title)).append(" ").append(html(n.body)).append("</li>");
            }
            return page(200, item.name == null ? "Record" : item.name.getDisplayName(), body + "</ul>");
        });
    }

    private void on(String method, String pattern, int kind, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.parts = pattern.substring(1).split("/");
        route.kind = kind;
        route.handler = handler;
        routes.add(route);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object answer;
        int code = 200;
        try {
            // The raw target: a path such as "//users/..." must not be read as a host.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            List<String> parts = new ArrayList<>();
            for (String part : (q < 0 ? target : target.substring(0, q)).split("/")) {
                if (!part.isEmpty()) parts.add(URLDecoder.decode(part.replace("+", "%2B"), "UTF-8"));
            }
            Req r = new Req();
            r.body = read(ex.getRequestBody());
            r.query = form(q < 0 ? "" : target.substring(q + 1));
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.form = r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")
                    ? form(new String(r.body, "UTF-8")) : new HashMap<String, String>();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                answer = dispatch(ex.getRequestMethod(), parts, r);
            }
        } catch (Fail fail) {
            code = fail.http;
            answer = error(fail.status, fail.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = error(500, String.valueOf(e));
        }
        if (answer instanceof Raw) {
            Raw raw = (Raw) answer;
            if (raw.location != null) ex.getResponseHeaders().set("Location", raw.location);
            send(ex, raw.code, raw.type, raw.bytes);
        } else {
            if (code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            send(ex, code, "application/json; charset=UTF-8", gson.toJson(answer).getBytes("UTF-8"));
        }
    }

    private Object dispatch(String method, List<String> parts, Req r) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != parts.size()) continue;
            Map<String, String> vars = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.size() && match; i++) {
                String want = route.parts[i];
                if (want.startsWith("{")) vars.put(want.substring(1, want.length() - 1), parts.get(i));
                else match = want.equals(parts.get(i));
            }
            if (!match) continue;
            r.path = vars;
            if (route.kind != WEB && r.bearer == null) throw new Fail(INVALID_APPLICATION, "No application key", 401);
            r.session = r.bearer == null ? null : sessions.get(r.bearer);
            if (route.kind == USER) {
                if (r.session == null) throw new Fail(INVALID_APPLICATION, "Not signed in", 401);
                r.account = users.get(r.session.userId);
                if (vars.containsKey("userId") && r.pl("userId") != r.session.userId) throw new Fail(INVALID_APPLICATION, "Not this user", 401);
            }
            Object data = route.handler.handle(r);
            if (data instanceof Raw) return data;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 0);
            answer.addProperty("version", "1");
            answer.add("data", gson.toJsonTree(data));
            return answer;
        }
        throw new Fail(NOT_FOUND, "No such endpoint: " + method + " /" + String.join("/", parts), 404);
    }

    /** The msg is itself a status, so the login screens can show its text. */
    private JsonObject error(int status, String msg) {
        Status inner = new Status();
        inner.status = status;
        inner.msg = msg;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", gson.toJson(inner));
        answer.addProperty("version", "1");
        return answer;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Raw page(int code, String title, String body) throws IOException {
        return new Raw(code, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><title>" + html(title)
                + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>").getBytes("UTF-8"), null);
    }

    // Users

    private Account newAccount(String email, String firstName, String lastName) {
        Account a = new Account();
        a.user.userId = a.storage.userId = id();
        a.user.email = a.user.username = email;
        a.user.firstName = firstName;
        a.user.lastName = lastName;
        a.user.services = new ArrayList<>();
        a.user.devices = new ArrayList<>();
        a.storage.created = System.currentTimeMillis();
        users.put(a.user.userId, a);
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : users.values()) {
            if (email != null && email.equalsIgnoreCase(a.user.email)) return a;
        }
        return null;
    }

    /** Registers or refreshes the posting device, found by its clientId (the ANDROID_ID). */
    private Device device(Account a, Req r) {
        String clientId = first(r.f("clientId"), "unknown");
        Device device = null;
        for (Device d : a.user.devices) {
            if (clientId.equalsIgnoreCase(d.clientId)) device = d;
        }
        if (device == null) {
            device = new Device();
            device.deviceId = id();
            device.clientId = clientId;
            a.user.devices.add(device);
        }
        device.model = first(r.f("model"), device.model);
        device.deviceType = first(r.f("deviceType"), device.deviceType);
        device.name = first(r.f("name"), device.name);
        device.pushToken = first(r.f("pushToken"), device.pushToken);
        device.pushEnabled = "true".equalsIgnoreCase(r.f("pushEnabled"));
        return device;
    }

    private Skeleton login(Account a, Req r) {
        Session session = new Session(a.user.userId, device(a, r).deviceId, token());
        sessions.put(session.token, session);
        return skeleton(a, session.token);
    }

    private Skeleton skeleton(Account a, String token) {
        Skeleton skeleton = new Skeleton();
        skeleton.accessToken = token;
        skeleton.user = a.user;
        skeleton.storage = a.storage;
        skeleton.sources = new ArrayList<>();
        for (Device d : a.user.devices) {
            Source source = new Source();
            source.sourceId = d.deviceId;
            source.sourceItemId = d.clientId;
            skeleton.sources.add(source);
        }
        List<ServiceCapability> services = new ArrayList<>();
        for (ServiceType type : SERVICES) {
            ServiceCapability service = new ServiceCapability(type);
            if (type == ServiceType.salesforce) service.setCrm(gson.fromJson(CRM, Crm.class));
            services.add(service);
        }
        Virality virality = new Virality();
        virality.setEnabled(!a.user.hasOrganization());
        skeleton.capabilities = new Capabilities();
        skeleton.capabilities.setServices(services.toArray(new ServiceCapability[0]));
        skeleton.capabilities.setNotifications(NotificationType.values());
        skeleton.capabilities.setVirality(virality);
        return skeleton;
    }

    /** The outside account: its id, or for Google the email that the app sends as vanityName. */
    private static String serviceUser(Req r) throws Fail {
        String id = first(r.f("serviceUserId"), r.f("vanityName"));
        if (empty(id)) throw new Fail(BAD_INPUT, "No account of the service");
        return id;
    }

    private Account linked(String serviceName, String serviceUserId) {
        for (Account a : users.values()) {
            Service s = a.user.getService(serviceName);
            if (s != null && serviceUserId.equalsIgnoreCase(s.serviceUserId)) return a;
        }
        return null;
    }

    private Service link(Account a, String name, String serviceUserId, String fullName, String vanityName, String token, boolean active) {
        Service s = a.user.getService(name);
        if (s == null) {
            s = new Service();
            s.serviceId = id();
            s.serviceName = name;
            a.user.services.add(s);
        }
        s.serviceUserId = serviceUserId;
        s.fullName = fullName;
        s.vanityName = vanityName;
        s.token = token;
        s.active = active;
        s.valid = true;
        s.expired = 0;
        return s;
    }

    private static Service service(Account a, long serviceId) throws Fail {
        for (Service s : a.user.services) {
            if (s.serviceId == serviceId) return s;
        }
        throw new Fail(NOT_FOUND, "No such service");
    }

    private static Service service(Account a, String name) throws Fail {
        Service s = a.user.getService(name);
        if (s == null) throw new Fail(NOT_FOUND, name + " is not connected");
        return s;
    }

    private static void keep(Account a, String kind, Object... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("kind", kind);
        record.put("time", System.currentTimeMillis());
        for (int i = 0; i < pairs.length; i += 2) record.put((String) pairs[i], pairs[i + 1]);
        a.kept.add(record);
    }

    // Contacts

    private static void touch(Account a, RawContact item) {
        item.revision = ++a.storage.headRevision;
    }

    private static RawContact item(Account a, long itemId) throws Fail {
        RawContact item = a.items.get(itemId);
        if (item == null) throw new Fail(NOT_FOUND, "No such contact item " + itemId);
        return item;
    }

    /** The ids joined in one path segment, by ',' (or ';'). */
    private static List<RawContact> items(Account a, String ids) throws Fail {
        List<RawContact> items = new ArrayList<>();
        for (String id : ids.split("[,;]")) {
            if (!id.trim().isEmpty()) items.add(item(a, number(id.trim())));
        }
        return items;
    }

    private static ArrayList<RawContact> group(Account a, long groupId) {
        ArrayList<RawContact> items = new ArrayList<>();
        for (RawContact item : a.items.values()) {
            if (item.groupId == groupId && !item.deleted) items.add(item);
        }
        return items;
    }

    /** An upload names a group of this user, or else the device's local contact id. */
    private long group(Account a, long deviceId, long groupId) {
        if (a.groups.contains(groupId)) return groupId;
        String key = deviceId + "/" + groupId;
        if (!a.localGroups.containsKey(key)) {
            a.localGroups.put(key, id());
            a.groups.add(a.localGroups.get(key));
        }
        return a.localGroups.get(key);
    }

    private static RawContact bySource(Account a, long deviceId, String sourceItemId) {
        for (RawContact item : a.items.values()) {
            for (Source s : item.sources == null ? new Source[0] : item.sources) {
                if (s.sourceId == deviceId && s.sourceItemId != null && s.sourceItemId.equals(sourceItemId)) return item;
            }
        }
        return null;
    }

    /** What the server owns stays when a client sends the item again. */
    private static void keepIds(RawContact item, RawContact stored) {
        item.itemId = stored.itemId;
        item.groupId = stored.groupId;
        item.sources = stored.sources;
        item.devices = stored.devices;
        item.created = stored.created;
        item.uploaded = stored.uploaded;
    }

    /** A raw contact of a CRM source, by its record id or by the id of one of its opportunities. */
    private static RawContact crmItem(Account a, String source, String id) {
        for (RawContact item : a.items.values()) {
            if (item.deleted || !source.equalsIgnoreCase(item.originName) || id == null) continue;
            if (id.equals(item.originItemId)) return item;
            for (Opportunity o : item.opportunity == null ? new ArrayList<Opportunity>() : item.opportunity) {
                if (id.equals(o.originFieldId)) return item;
            }
        }
        return null;
    }

    // Directory

    private boolean isPhone(String phone) {
        return phone != null && !Phone.isPrivate(phone) && phone.replaceAll("\\D", "").length() >= 3;
    }

    private boolean samePhone(String a, String b) {
        if (!isPhone(a) || !isPhone(b)) return false;
        PhoneNumberUtil.MatchType match = phones.isNumberMatch(a, b);
        return match == PhoneNumberUtil.MatchType.EXACT_MATCH || match == PhoneNumberUtil.MatchType.NSN_MATCH;
    }

    private Phonenumber.PhoneNumber parse(String phone, String region) {
        try {
            return phones.parse(phone, region == null ? "ZZ" : region.toUpperCase(Locale.US));
        } catch (Exception e) {
            return null;
        }
    }

    private DirectoryEntry entry(String phone, String region, boolean create) {
        for (DirectoryEntry entry : directory) {
            if (samePhone(entry.key, phone)) return entry;
        }
        if (!create) return null;
        DirectoryEntry entry = new DirectoryEntry();
        Phonenumber.PhoneNumber number = parse(phone, region);
        entry.key = number != null ? phones.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : phone;
        directory.add(entry);
        return entry;
    }

    private static int votes(DirectoryEntry entry, String origin, String originItemId) {
        int sum = 0;
        Map<Long, Integer> votes = entry == null ? null : entry.votes.get(origin + "/" + originItemId);
        for (int v : votes == null ? new ArrayList<Integer>() : votes.values()) sum += v;
        return sum;
    }

    /**
     * The origins known for a number: each raw contact of any user that holds it (confidence 1, plus
     * the votes on it; the app sends those on a phone's under "crowdsource"), and the name most users
     * gave it (confidence: those users, plus the votes).
     */
    private List<RawContact> origins(String phone, String region) throws Fail {
        if (!isPhone(phone)) throw new Fail(BAD_INPUT, "Not a phone number");
        DirectoryEntry entry = entry(phone, region, false);
        List<RawContact> origins = new ArrayList<>();
        for (Account a : users.values()) {
            for (RawContact item : a.items.values()) {
                boolean holds = false;
                for (Phone p : item.deleted || item.phone == null ? new ArrayList<Phone>() : item.phone) {
                    holds |= samePhone(p.original, phone);
                }
                if (!holds) continue;
                RawContact origin = gson.fromJson(gson.toJson(item), RawContact.class);
                origin.itemId = origin.groupId = origin.ownerId = 0;
                origin.sources = new Source[0];
                origin.devices = new String[0];
                origin.confidence = Math.max(0, 1 + votes(entry, "phone".equals(origin.originName) ? "crowdsource" : origin.originName, origin.originItemId));
                origins.add(origin);
            }
        }
        if (entry != null && !entry.names.isEmpty()) {
            Map<String, Integer> counts = new HashMap<>();
            for (String name : entry.names.values()) counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            String top = Collections.max(counts.entrySet(), Map.Entry.<String, Integer>comparingByValue()).getKey();
            RawContact origin = new RawContact();
            origin.originName = "crowdsource";
            origin.originItemId = entry.key;
            origin.name = Name.parse(top);
            Phone p = new Phone();
            p.original = entry.key;
            origin.phone = new ArrayList<>(Collections.singletonList(p));
            origin.confidence = Math.max(0, counts.get(top) + votes(entry, origin.originName, origin.originItemId));
            origins.add(origin);
        }
        for (RawContact origin : origins) origin.needsConfirmation = origin.confidence < 2;
        return origins;
    }

    private PDContact pd(String phone, String region, List<RawContact> origins) {
        DirectoryEntry entry = entry(phone, region, false);
        Phonenumber.PhoneNumber number = parse(phone, region);
        PDContact contact = new PDContact();
        contact.key = number != null ? phones.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : phone;
        contact.origins = new ArrayList<>(origins);
        contact.spamScore = entry == null ? 0 : entry.spam.size();
        contact.isSpam = contact.spamScore > 0;
        contact.geocode = number == null ? null : PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, Locale.ENGLISH);
        return contact;
    }

    private PDContact vote(Req r, int vote) throws Fail {
        if (!isPhone(r.p("phone"))) throw new Fail(BAD_INPUT, "Not a phone number");
        DirectoryEntry entry = entry(r.p("phone"), null, true);
        String key = r.p("origin") + "/" + r.p("originItemId");
        if (!entry.votes.containsKey(key)) entry.votes.put(key, new HashMap<Long, Integer>());
        entry.votes.get(key).put(r.account.user.userId, vote);
        return pd(r.p("phone"), null, origins(r.p("phone"), null));
    }

    private boolean spam(Req r, boolean mark) throws Fail {
        if (!isPhone(r.p("phone"))) throw new Fail(BAD_INPUT, "Not a phone number");
        Set<Long> spam = entry(r.p("phone"), null, true).spam;
        if (mark) spam.add(r.account.user.userId);
        else spam.remove(r.account.user.userId);
        return true;
    }

    // Small helpers

    private synchronized long id() {
        return ++lastId;
    }

    private String token() {
        return new java.math.BigInteger(130, random).toString(32);
    }

    private static String text(Req r) throws IOException {
        return new String(r.body, "UTF-8");
    }

    private static long number(String s) throws Fail {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(BAD_INPUT, "Not a number: " + s);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(String a, String b) {
        return empty(a) ? b : a;
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.US);
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+");
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
