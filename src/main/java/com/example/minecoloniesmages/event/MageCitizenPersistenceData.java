/*
 * Persists which citizens of which colonies are mages, as world saved data kept on the overworld
 * so every dimension shares one instance. Each mage is stored as a "colonyKey|citizenId" string,
 * and a per-colony id index is rebuilt from those strings on load and kept up to date on add. A
 * separate dismissed set vetoes entries without removing them, so adding, lookup and per-colony
 * listing all treat a dismissed citizen as absent until clearDismissal lifts it. Each change that
 * alters a set marks the data dirty so that save writes it.
 */
package com.example.minecoloniesmages.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

final class MageCitizenPersistenceData extends SavedData {
    private static final String DATA_NAME = "minecolonies_mages_citizens";
    private static final String KEY_ENTRIES = "entries";
    private static final String KEY_DISMISSED = "dismissed";
    /**
     * When nothing is stored yet, the factory builds an empty instance; otherwise it rebuilds one
     * from the saved tag through load, and the registry lookup is ignored.
     */
    private static final Factory<MageCitizenPersistenceData> FACTORY = new Factory<>(
            MageCitizenPersistenceData::new,
            (tag, registries) -> load(tag)
    );

    private final Set<String> entries = new HashSet<>();
    /**
     * Derived from entries and never saved itself; an entry whose id does not parse stays in
     * entries but is missing here.
     */
    private final Map<String, Set<Integer>> idsByColony = new HashMap<>();
    private final Set<String> dismissed = new HashSet<>();

    static MageCitizenPersistenceData get(ServerLevel level) {
        if (level == null) {
            return null;
        }
        // Storage always comes from the server's overworld, whichever dimension the caller passed
        // in.
        ServerLevel storageLevel = level.getServer().overworld();
        if (storageLevel == null) {
            return null;
        }
        return storageLevel.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    private static MageCitizenPersistenceData load(CompoundTag tag) {
        MageCitizenPersistenceData data = new MageCitizenPersistenceData();
        ListTag list = tag.getList(KEY_ENTRIES, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            String entry = list.getString(i);
            data.entries.add(entry);
            // Splitting at the last separator keeps colony keys that contain '|' intact, e.g.
            // "a|b|7" gives colony "a|b" and id 7; a separator at index 0 would leave an empty
            // colony key, so that entry is not indexed.
            int separator = entry.lastIndexOf('|');
            if (separator > 0) {
                try {
                    int id = Integer.parseInt(entry.substring(separator + 1));
                    data.indexCitizen(entry.substring(0, separator), id);
                } catch (NumberFormatException ignored) {
                    // Keep the entry but skip indexing when its citizen id is malformed.
                }
            }
        }
        ListTag dismissedList = tag.getList(KEY_DISMISSED, Tag.TAG_STRING);
        for (int i = 0; i < dismissedList.size(); i++) {
            data.dismissed.add(dismissedList.getString(i));
        }
        return data;
    }

    boolean addMageCitizen(String colonyKey, int citizenId) {
        if (citizenId < 0 || colonyKey == null || colonyKey.isBlank()) {
            return false;
        }
        // A dismissed citizen cannot be re-added; the call returns false and leaves the entries
        // untouched.
        if (isDismissed(colonyKey, citizenId)) {
            return false;
        }
        // A duplicate add returns false and does not mark the data dirty.
        if (!entries.add(makeKey(colonyKey, citizenId))) {
            return false;
        }
        indexCitizen(colonyKey, citizenId);
        setDirty();
        return true;
    }

    private void indexCitizen(String colonyKey, int citizenId) {
        idsByColony.computeIfAbsent(colonyKey, ignored -> new HashSet<>()).add(citizenId);
    }

    void dismissMageCitizen(String colonyKey, int citizenId) {
        String key = makeKey(colonyKey, citizenId);
        // Marks dirty only when the key is new; the citizen's entry stays in place, so
        // clearDismissal restores the citizen as a mage.
        if (dismissed.add(key)) {
            setDirty();
        }
    }

    void clearDismissal(String colonyKey, int citizenId) {
        if (dismissed.remove(makeKey(colonyKey, citizenId))) {
            setDirty();
        }
    }

    boolean isDismissed(String colonyKey, int citizenId) {
        return dismissed.contains(makeKey(colonyKey, citizenId));
    }

    boolean containsMageCitizen(String colonyKey, int citizenId) {
        if (citizenId < 0 || colonyKey == null || colonyKey.isBlank()) {
            return false;
        }
        return entries.contains(makeKey(colonyKey, citizenId)) && !isDismissed(colonyKey, citizenId);
    }

    boolean hasEntries() {
        return !entries.isEmpty();
    }

    Set<Integer> getCitizenIdsForColony(String colonyKey) {
        // Copies the index so the caller may change the result freely; an unknown colony yields an
        // empty set.
        Set<Integer> activeIds = new HashSet<>(idsByColony.getOrDefault(colonyKey, Set.of()));
        // Skipping the filter when nothing is dismissed avoids building one key per id.
        if (!dismissed.isEmpty()) {
            activeIds.removeIf(id -> isDismissed(colonyKey, id));
        }
        return activeIds;
    }

    private static String makeKey(String colonyKey, int citizenId) {
        return colonyKey + "|" + citizenId;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Set iteration order is unspecified, so the saved list order can differ between saves;
        // load does not depend on that order.
        ListTag list = new ListTag();
        for (String entry : entries) {
            list.add(StringTag.valueOf(entry));
        }
        tag.put(KEY_ENTRIES, list);
        ListTag dismissedList = new ListTag();
        for (String entry : dismissed) {
            dismissedList.add(StringTag.valueOf(entry));
        }
        tag.put(KEY_DISMISSED, dismissedList);
        return tag;
    }
}
