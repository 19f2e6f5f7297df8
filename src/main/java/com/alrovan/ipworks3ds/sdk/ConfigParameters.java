package com.alrovan.ipworks3ds.sdk;

import com.alrovan.ipworks3ds.sdk.exception.InvalidInputException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration parameters of the SDK: name/value pairs in named groups, filled by the app.
 * <p/>
 * A null or empty group name stands for the default group.
 */
public class ConfigParameters {
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Adds a parameter, replacing any value of the same name in the group.
     *
     * @param group      the group name; null or empty for the default group
     * @param paramName  the parameter name
     * @param paramValue the parameter value
     * @throws InvalidInputException if paramName is null
     */
    public void addParam(String group, String paramName, String paramValue) throws InvalidInputException {
        requireName(paramName);
        String key = groupKey(group);
        Map<String, String> params = groups.get(key);
        if (params == null) {
            params = new LinkedHashMap<String, String>();
            groups.put(key, params);
        }
        params.put(paramName, paramValue);
    }

    /**
     * Returns the value of a parameter.
     *
     * @param group     the group name; null or empty for the default group
     * @param paramName the parameter name
     * @return the value, or null if the parameter is not set
     * @throws InvalidInputException if paramName is null
     */
    public String getParamValue(String group, String paramName) throws InvalidInputException {
        requireName(paramName);
        Map<String, String> params = groups.get(groupKey(group));
        return params == null ? null : params.get(paramName);
    }

    /**
     * Returns the names of the parameters in a group, in the order they were added.
     *
     * @param group the group name; null or empty for the default group
     * @return a new list of the names, empty if the group has none
     */
    public List<String> getParamNamesInGroup(String group) {
        Map<String, String> params = groups.get(groupKey(group));
        return params == null ? new ArrayList<String>() : new ArrayList<String>(params.keySet());
    }

    /**
     * Returns the parameters of a group.
     *
     * @param group the group name; null or empty for the default group
     * @return a new map of the names to their values, empty if the group has none
     */
    public Map<String, String> getGroup(String group) {
        Map<String, String> params = groups.get(groupKey(group));
        return params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(params);
    }

    private static String groupKey(String group) {
        return group == null ? "" : group;
    }

    private static void requireName(String paramName) {
        if (paramName == null)
            throw new InvalidInputException("paramName");
    }
}
