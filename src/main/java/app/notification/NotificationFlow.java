/*
 * Holds one notification's editable settings and turns them into row text and checks on its name.
 * The trigger's parameters live only as a JSON string in params. getParamsJson parses that string
 * on every call, and putParam parses it, adds one key and writes the whole object back as a
 * string. describe and the default-name checks both get the type's localized default name through
 * defaultName. The static create...Template methods build flows with id, resource id and flags 0,
 * no units or actions, and starting parameters that depend on the type.
 */
package app.notification;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalberix.bravaro.domain.entities.NotificationType;
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity;
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup;
import com.poweriotsolutions.powernav.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import domain.events.UnitEventType;
import domain.units.UnitItem;

/**
 * A notification template as the screens edit it: name, type, the trigger's parameters (a JSON
 * object), the flags (bit 2 set: disabled), the units it watches and the actions it takes.
 */
public class NotificationFlow implements Serializable {

    public static final String PARAM_MAX_SPEED = "max_speed";
    public static final String PARAM_GEOFENCE_IDS = "geozone_ids";
    public static final String PARAM_GEOFENCE_GROUP_IDS = "geozone_group_ids";
    public static final String PARAM_NAME = "param";
    public static final int DEFAULT_MAX_SPEED = 90;

    private final long id;
    private long resourceId;
    private String name;
    @Nullable
    private final NotificationType type;
    private String params;
    private int flags;
    private boolean selected;
    private List<UnitItem> units;
    private final List<String> actions;
    private final String text;

    public NotificationFlow(long id, long resourceId, String name, @Nullable NotificationType type, String params,
                            int flags, List<UnitItem> units, List<String> actions, String text) {
        this.id = id;
        this.resourceId = resourceId;
        this.name = name;
        this.type = type;
        this.params = params;
        this.flags = flags;
        this.units = units;
        // actions is copied into a new ArrayList, so addEventType and removeEventType change only
        // this flow's list. units is stored as given, so this flow and the caller share that list.
        this.actions = new ArrayList<>(actions);
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    @Nullable
    public NotificationType getType() {
        return type;
    }

    public String getParams() {
        return params;
    }

    /** The trigger's parameters; empty when none or "null" is stored. */
    public JsonObject getParamsJson() {
        // A stored literal "null" counts as empty. Gson would parse it as a JSON null, and
        // getAsJsonObject would throw on that.
        if (params == null || params.isEmpty() || params.equals("null")) {
            return new JsonObject();
        }
        // Any other text must parse to a JSON object. A JSON array or malformed text makes Gson
        // throw here.
        return JsonParser.parseString(params).getAsJsonObject();
    }

    public void putParam(String key, JsonElement value) {
        // The object is a fresh parse of params, so the new key lands in a copy. The change only
        // persists because params is rewritten below. A key that is already present is replaced.
        JsonObject json = getParamsJson();
        json.add(key, value);
        params = json.toString();
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<UnitItem> getUnits() {
        return units;
    }

    public void setUnits(List<UnitItem> units) {
        this.units = units;
    }

    public List<String> getActions() {
        return actions;
    }

    public String getText() {
        return text;
    }

    public void addEventType(UnitEventType eventType) {
        // Event types are stored by their value string and at most once, so adding one that is
        // already present leaves the list unchanged.
        if (!actions.contains(eventType.getValue())) {
            actions.add(eventType.getValue());
        }
    }

    public void removeEventType(UnitEventType eventType) {
        // Removes the first matching value. A type that is not in the list changes nothing.
        actions.remove(eventType.getValue());
    }

    public boolean isEventRegistrationEnabled() {
        return actions.contains(UnitEventType.REGISTER_EVENT_FOR_UNIT.getValue());
    }

    /** True when the name is the type's default name without a number. */
    public boolean hasDefaultName(Context context) {
        String defaultName = defaultName(context, type);
        // Exact, case-sensitive match. Types with no default name never match, because defaultName
        // returns null for them.
        return defaultName != null && defaultName.equals(name);
    }

    /** True when the name is the type's default name followed by a number, e.g. "Speed 2". */
    public boolean hasIndexedDefaultName(Context context) {
        return getDefaultNameIndex(context) != null;
    }

    @Nullable
    public Integer getDefaultNameIndex(Context context) {
        String defaultName = defaultName(context, type);
        if (defaultName == null || name == null) {
            return null;
        }
        // Pattern.quote makes the localized name match literally. matches() needs the whole name,
        // so "Speed 2" gives 2, while "Speed 2a" or plain "Speed" give null. At most nine digits
        // keep Integer.valueOf within int range.
        Matcher matcher = Pattern.compile(Pattern.quote(defaultName) + " (\\d{1,9})").matcher(name);
        return matcher.matches() ? Integer.valueOf(matcher.group(1)) : null;
    }

    /**
     * The row text: the geofences (and groups) watched, the speed limit or the parameter; empty for
     * other types.
     */
    @NonNull
    public String describe(Context context, List<GeoFenceDomainEntity> geoFences, List<GeoFencesGroup> geoFenceGroups) {
        if (type == null) {
            return "";
        }
        // Parsed once and shared by every branch below. Malformed params throw here, before any
        // type check.
        JsonObject json = getParamsJson();
        switch (type) {
            case GEOFENCES: {
                List<String> names = new ArrayList<>();
                // Ids are compared as strings. A stored "12, 15" becomes "12" and "15", so a
                // geofence with id 15 matches. Names follow the order of the given lists,
                // geofences first and then groups, not the stored order.
                List<String> ids = idsOf(json, PARAM_GEOFENCE_IDS);
                for (GeoFenceDomainEntity geoFence : geoFences) {
                    if (ids.contains(String.valueOf(geoFence.getId()))) {
                        names.add(geoFence.getName());
                    }
                }
                List<String> groupIds = idsOf(json, PARAM_GEOFENCE_GROUP_IDS);
                for (GeoFencesGroup group : geoFenceGroups) {
                    if (groupIds.contains(String.valueOf(group.getId()))) {
                        names.add(group.getName());
                    }
                }
                return String.join(", ", names);
            }
            case SPEED:
            case SPEED_GIS:
                // Both speed types use one format. The limit is read as an int, for example 90 for
                // a new speed template.
                return json.has(PARAM_MAX_SPEED)
                        ? context.getString(R.string.notification_description_speed, json.get(PARAM_MAX_SPEED).getAsInt())
                        : "";
            case PARAMETER_IN_MESSAGE:
                return json.has(PARAM_NAME) ? json.get(PARAM_NAME).getAsString() : "";
            default:
                return "";
        }
    }

    private static List<String> idsOf(JsonObject json, String key) {
        List<String> ids = new ArrayList<>();
        // The ids are a single comma-separated string, and getAsString needs a JSON primitive. An
        // empty string gives an empty list rather than one blank id. For example, "3,7" becomes
        // ["3", "7"].
        if (json.has(key) && !json.get(key).getAsString().isEmpty()) {
            for (String id : json.get(key).getAsString().split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    @Nullable
    private static String defaultName(Context context, @Nullable NotificationType type) {
        // A null type gives no default name, so hasDefaultName is false and getDefaultNameIndex is
        // null.
        if (type == null) {
            return null;
        }
        switch (type) {
            case SPEED:
            case SPEED_GIS:
                return context.getString(R.string.notification_speed_name);
            case SOS:
                return context.getString(R.string.notification_alarm_name);
            case PARAMETER_IN_MESSAGE:
                return context.getString(R.string.notification_param_in_msg_name);
            case GEOFENCES:
                return context.getString(R.string.notification_geofences_name);
            default:
                return null;
        }
    }

    private static NotificationFlow createTemplate(Context context, NotificationType type, JsonObject params) {
        // The name starts as the type's default name, so hasDefaultName holds until the user
        // renames the flow. Flags 0 leaves bit 2 clear, so the flow starts enabled.
        return new NotificationFlow(0, 0, defaultName(context, type), type, params.toString(), 0,
                new ArrayList<>(), new ArrayList<>(), "");
    }

    public static NotificationFlow createSpeedTemplate(Context context) {
        JsonObject params = new JsonObject();
        params.addProperty(PARAM_MAX_SPEED, DEFAULT_MAX_SPEED);
        // Starts with params {"max_speed":90}, so describe shows that limit straight away.
        return createTemplate(context, NotificationType.SPEED, params);
    }

    public static NotificationFlow createSosTemplate(Context context) {
        return createTemplate(context, NotificationType.SOS, new JsonObject());
    }

    public static NotificationFlow createParameterTemplate(Context context) {
        JsonObject params = new JsonObject();
        // Starts with "kind" 0 and no "param" key, so describe returns an empty string until a
        // parameter name is put.
        params.addProperty("kind", 0);
        return createTemplate(context, NotificationType.PARAMETER_IN_MESSAGE, params);
    }

    public static NotificationFlow createGeofenceTemplate(Context context) {
        return createTemplate(context, NotificationType.GEOFENCES, new JsonObject());
    }
}
