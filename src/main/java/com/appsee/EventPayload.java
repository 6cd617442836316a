/*
 * Carries a name, a label and a list of strings with a hash derived from them, and serializes all
 * four into a JSONObject. The constructor turns a null name or label into an empty string and
 * computes the hash once. Setters change fields without recomputing it, so the hash keeps
 * reflecting the constructed values unless setHash replaces it.
 */
package com.appsee;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventPayload implements JsonSource {
    private String label = "";
    private List<String> items;
    private String hash;
    private String name = "";


    public EventPayload(String name, String label, List<String> items) throws Exception {
        this.name = name;
        this.label = label;
        this.items = items;
        if (this.name == null) this.name = "";
        if (this.label == null) this.label = "";
        computeHash();
    }

    /**
     * Joins item count, name, label and items, hashes the result with StringUtils.hashString and
     * formats it. For example, name "a", label "b" and items ["x","y"] give "2abxy", and a null
     * list counts as size 0.
     */
    private void computeHash() throws Exception {
        int size = items != null ? items.size() : 0;
        StringBuilder b = new StringBuilder();
        b.append(size);
        if (name != null) b.append(name);
        if (label != null) b.append(label);
        if (items != null) {
            for (String si : items) {
                b.append(si);
            }
        }
        hash = String.format(JsonUtils.decodeString(""), StringUtils.hashString(b.toString()));
    }

    public String getLabel() {
        return label;
    }

    public List<String> getItems() {
        return items;
    }

    @Override
    public JSONObject toJson() throws JSONException{
        JSONObject objectJson = new JSONObject();
        final JSONArray itemsJson = new JSONArray();
        // A null item list serializes as an empty array.
        if (items != null)
            for (String si : items)
                itemsJson.put(si);
        objectJson.put(PayloadStrings.decode(""), hash);
        objectJson.put(JsonUtils.decodeString(""), name);
        objectJson.put(PayloadStrings.decode(""), label);
        objectJson.put(JsonUtils.decodeString(""), itemsJson);
        return objectJson;
    }
	
    public void setLabel ( String label){
        this.label = label;
    }

    public void setItems ( List<String> items){
        this.items = items;
    }

    public String getHash() {
        return hash;
    }

    public void setHash ( String hash){
        this.hash = hash;
    }

    public String getName() {
        return this.name;
    }

    public void setName ( String name){
        this.name = name;
    }
}
