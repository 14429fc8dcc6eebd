// Data of the stand-in server: the records of seed.json (read with Gson) plus what the app's calls add to them.
package stubs.server;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Seed {
    public List<Account> accounts;
    public List<User> users;
    /** Groups and ordered routes (group-type 4 or 5) of every account. */
    public List<Group> groups;
    /** Ordered route id -> the serial numbers of its stations, in route order. */
    public Map<String, List<Long>> routes;
    public List<Point> collectionPoints;
    /** Components not installed yet, with the account that owns each. */
    public List<Comp> inventory;
    public List<Alert> alerts;
    public List<Event> serviceEvents;
    /** Menu type -> language -> entries. */
    public Map<String, Map<String, List<Menu>>> menus;
    public Storage storage;

    /** Every photo record the app sent (POST photo), in order. */
    public final List<Photo> photos = new ArrayList<>();
    /** The service event ids the app sent upload notifications for, in order. */
    public final List<Integer> notifications = new ArrayList<>();

    public static class Account {
        public String id;
        public String name;
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public String name;
        /** [account id or "*", role] pairs, in cookie order. */
        public List<List<String>> roles;
        public boolean termsAccepted;
        /** The versions and dates recorded by userAgreement. */
        public Map<String, String> agreement;
    }

    public static class Group {
        public int id;
        public String accountId;
        public String name;
        @SerializedName("group-type") public int groupType;
        @SerializedName("collections-per-week") public int collectionsPerWeek;
        @SerializedName("number-of-cans") public int numberOfCans;
        @SerializedName("peak-collections-per-week") public int peakCollectionsPerWeek;

        public boolean isRoute() {
            return groupType == 4 || groupType == 5;
        }
    }

    public static class Point {
        public int collectionPointId;
        public String accountId;
        public String description;
        public Double latitude;
        public Double longitude;
        public List<Station> stations = new ArrayList<>();
    }

    public static class Station {
        public long serialNumber;
        public long hubId;
        public boolean hasSmartLock;
        public List<Comp> components = new ArrayList<>();
    }

    public static class Comp {
        public int componentId;
        public int serialNumber;
        /** Set for inventory records; installed components take their point's account. */
        public String accountId;
        public String componentType = "COMPACTOR";
        public String status = "IN_STORAGE";
        public String position;
        public String boardType;
        public String modemType;
        public int streamType;
        public int capacity = 100;
        /** Fullness and its threshold in tenths (0-10), as the app reads them. */
        public int fullness;
        public int fullnessThreshold = 8;
        public int ageThreshold = 7;
        public int daysSinceLastCollection;
        /** Ids of the plain groups; route membership is kept in routes. */
        public List<Integer> groups = new ArrayList<>();
    }

    public static class Alert {
        public int alertId;
        public int alertTypeId;
        public int componentId;
        public int hubType;
        public String alertType;
        public String alertCategory;
        public String alertState;
        public String note;
        public String firmwareVersion;
        public boolean active;
        public long startTime;
        public Long endTime;
    }

    public static class Event {
        public int serviceEventId;
        public long componentId;
        public String serviceType;
        public String serviceState;
        public String serviceReason;
        public String reasonDescription;
        public String comment;
        public long userId;
        public String userName;
        public long timestamp;
        public long lastModified;
        public String lastModifiedByName;
        public List<PhotoEntry> photoList = new ArrayList<>();
    }

    public static class PhotoEntry {
        public String photo;
        public String comment;
        public String userName;
        public long timestamp;
    }

    /** One POST photo as received. */
    public static class Photo {
        public String accountId;
        public String photo;
        public String comment;
        public String serviceType;
        public int serviceEventId;
        public Set<Integer> componentIds = new HashSet<>();
        public String timestamp;
        public String userName;
    }

    public static class Menu {
        public String description;
        public String menuItem;
    }

    public static class Storage {
        public String accessKey;
        public String secretKey;
    }

    // ---- look-ups ----

    /** Where a component is: its point and station (null for an inventory record) and its account. */
    public static class Loc {
        public Point point;
        public Station station;
        public Comp comp;
        public String accountId;
    }

    public Loc find(java.util.function.Predicate<Comp> test) {
        for (Point p : collectionPoints) {
            for (Station s : p.stations) {
                for (Comp c : s.components) {
                    if (test.test(c)) {
                        return loc(p, s, c, p.accountId);
                    }
                }
            }
        }
        for (Comp c : inventory) {
            if (test.test(c)) {
                return loc(null, null, c, c.accountId);
            }
        }
        return null;
    }

    public Loc byComponentId(long componentId) {
        return find(c -> c.componentId == componentId);
    }

    public Loc bySerial(long serial) {
        return find(c -> c.serialNumber == serial);
    }

    /** The station whose serial number is given, or null. */
    public Loc station(long serial) {
        for (Point p : collectionPoints) {
            for (Station s : p.stations) {
                if (s.serialNumber == serial) {
                    Comp hub = s.components.get(0);
                    for (Comp c : s.components) {
                        if (c.serialNumber == serial) {
                            hub = c;
                        }
                    }
                    return loc(p, s, hub, p.accountId);
                }
            }
        }
        return null;
    }

    public Account account(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public Group group(long id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    public Event event(long id) {
        for (Event e : serviceEvents) {
            if (e.serviceEventId == id) {
                return e;
            }
        }
        return null;
    }

    /** The component's groups and the routes its station is on. */
    public Set<Integer> groupsOf(Station s, Comp c) {
        Set<Integer> ids = new java.util.TreeSet<>(c.groups);
        if (s != null) {
            for (Map.Entry<String, List<Long>> r : routes.entrySet()) {
                if (r.getValue().contains(s.serialNumber)) {
                    ids.add(Integer.valueOf(r.getKey()));
                }
            }
        }
        return ids;
    }

    private static Loc loc(Point p, Station s, Comp c, String accountId) {
        Loc l = new Loc();
        l.point = p;
        l.station = s;
        l.comp = c;
        l.accountId = accountId;
        return l;
    }
}
