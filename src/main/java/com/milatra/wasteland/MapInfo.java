package com.milatra.wasteland;

import android.location.Location;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class MapInfo {

    private static String sessionFilename = Environment.getExternalStorageDirectory().getPath() + "/wasteland.info";
    static public Hashtable <String,Pending> pending = new Hashtable<>(); // mac, Pending
    static public Hashtable <String,MapStructure> map = new Hashtable<>(); // mac, MapStructure

    public static class PendingListItem {
        Location location;
        int level;
    }

    public static class Pending {
        public String ssid;
        public String mac;
        public int channel;
        public ArrayList<PendingListItem> list;

        Pending(String ssid, String mac, int channel) {
            this.ssid = ssid;
            this.mac = mac;
            this.channel = channel;
            this.list = new ArrayList<>();
        }

        public void addItem(Location l, int level) {
            PendingListItem newItem = new PendingListItem();
            newItem.location = l;
            // Integer division happens before rounding, so levels truncate toward zero in steps of
            // three, e.g. -67 becomes -66.
            newItem.level = Math.round(level / 3) * 3;
            list.add(newItem);
            // Tries to place the network on every tenth sample.
            if ((list.size() % 10) == 0) {
                boolean confirm = triangulate();
                if ((list.size() > 100) && (!confirm)) {  // too many signals and did not map, thin out the list
                    ArrayList<PendingListItem> newList = new ArrayList<>();
                    // Keeps every tenth sample from index 10 on, so 110 samples shrink to 10 and
                    // sampling restarts from there.
                    for (int i = 10; i < list.size(); i+=10)
                        newList.add(list.get(i));
                    list = newList;
                }
            }
        }

        public boolean triangulate() {
            // Needs at least three items for the neighbour comparison; ten is the working minimum.
            if (list.size() < 10) return false;

            // --------------------------------------------------------------------- LATITUDE (NORTH/SOUTH)
            // sort ArrayList by latitude, then find the highest
            @SuppressWarnings("unchecked")
            ArrayList<PendingListItem> sort = (ArrayList<PendingListItem>)list.clone();
            Collections.sort(sort, new Comparator<PendingListItem>() {
                @Override
                public int compare(PendingListItem f1, PendingListItem f2) {
                    return (f1.location.getLatitude() < f2.location.getLatitude() ? -1 : (f1.location.getLatitude() > f2.location.getLatitude() ? 1 : 0));
                }
            });
            // All samples at nearly the same latitude cannot show a peak.
            if (Math.abs(sort.get(0).location.getLatitude() - sort.get(sort.size() - 1).location.getLatitude()) < 0.0000002) // approximately 2 cm
                return false; // location spread too low; need more data

            int highest = Integer.MIN_VALUE;
            double highestLatitude = 0;
            // A peak must be strictly stronger than both latitude neighbours; the first and last
            // items can never qualify, and ties keep the earliest.
            for (int i = 1; i < sort.size()-1; i++)
                if ((sort.get(i).level > highest) && (sort.get(i).level > sort.get(i-1).level) && (sort.get(i).level > sort.get(i+1).level)) { //TODO: consider tracking detailed strength level diffs
                    highest = sort.get(i).level;
                    highestLatitude = sort.get(i).location.getLatitude();
                }

            if (highest == Integer.MIN_VALUE) // not found
                return false; // but not an error as more data might fix that

            // --------------------------------------------------------------------- LONGITUDE (EAST/WEST)
            // sort ArrayList by longitude, then find the highest
            Collections.sort(sort, new Comparator<PendingListItem>() {
                @Override
                public int compare(PendingListItem f1, PendingListItem f2) {
                    return (f1.location.getLongitude() < f2.location.getLongitude() ? -1 : (f1.location.getLongitude() > f2.location.getLongitude() ? 1 : 0));
                }
            });
            if (Math.abs(sort.get(0).location.getLongitude() - sort.get(sort.size() - 1).location.getLongitude()) < 0.0000001) // approximately 1 cm
                return false; // location spread too low; need more data

            highest = Integer.MIN_VALUE;
            double highestLongitude = 0;
            for (int i = 1; i < sort.size()-1; i++)
                if ((sort.get(i).level > highest) && (sort.get(i).level > sort.get(i-1).level) && (sort.get(i).level > sort.get(i+1).level)) {
                    highest = sort.get(i).level;
                    highestLongitude = sort.get(i).location.getLongitude();
                }

            if (highest == Integer.MIN_VALUE) // not found
                return false; // but not an error as more data might fix that

            // The result combines the best latitude and best longitude independently, so the point
            // may not match any actual sample.
            Location location = new Location("");
            location.setLatitude(highestLatitude);
            location.setLongitude(highestLongitude);
            // Success moves the entry from pending to map; this runs inside addItem, which callers
            // iterating pending should allow for.
            map.put(mac, new MapStructure(ssid, mac, channel, location)); // add
            pending.remove(mac);
            // Kept in the session file, in the format loadLastSession reads.
            try (FileWriter out = new FileWriter(sessionFilename, true)) {
                out.write(ssid + "|" + mac + "|" + channel + "|" + highestLatitude + "|" + highestLongitude + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    public static class MapStructure {
        public String ssid;
        public String mac;
        public int channel;
        public Location location;

        public MapStructure(String ssid, String mac, int channel, Location location) {
            this.ssid = ssid;
            this.mac = mac;
            this.channel = channel;
            this.location = location;
        }
    }

    /**
     * Set once the user chose Keep or Discard, or once the map was shown with no last session: a
     * file written later in this run is this run's own session.
     */
    private static boolean sessionChosen = false;

    public static boolean isSessionExists() {
        if (!new File(sessionFilename).exists()) sessionChosen = true;
        return !sessionChosen;
    }

    public static void loadLastSession() {
        sessionChosen = true;
        InputStream instream = null;
        try {
            instream = new FileInputStream(sessionFilename);
            if (instream != null) {
                InputStreamReader inputReader = new InputStreamReader(instream);
                BufferedReader buffReader = new BufferedReader(inputReader);
                while (true) {
                    String line = buffReader.readLine();
                    if (line == null) break;
                    line = line.trim();
                    String[] s = line.split("\\|");
                    // Each line is ssid|mac|channel|latitude|longitude; entries already in map are
                    // kept and the file's copy is ignored, and so is a line with fewer fields.
                    if (s.length < 5) continue;
                    if (!map.containsKey(s[1])) {
                        Location l = new Location("");
                        l.setLatitude(Double.parseDouble(s[3]));
                        l.setLongitude(Double.parseDouble(s[4]));
                        map.put(s[1], new MapStructure(s[0], s[1], Integer.parseInt(s[2]), l));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            try {
                if (instream != null) instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void discardLastSession() {
        sessionChosen = true;
        new File(sessionFilename).delete();
    }

}
