/*
 * Referral event built from a map of ReferralProperty to string. Each value is URL-encoded in the
 * constructor, and addParameter encodes a String result once more. toJSON writes only the six
 * known referral properties that were supplied, followed by the timestamp.
 */
package com.eltenix.core.data.metrics;

import com.eltenix.core.data.consts.ReferralProperty;
import com.eltenix.core.utils.encoding.UrlEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReferralMetric extends Metric {

    public ReferralMetric(HashMap<ReferralProperty, String> referral) {
        super("Referral", MetricConsts.Referral);
        for (Map.Entry<ReferralProperty, String> entry : referral.entrySet()) {
            // Each value is stored under its property's getPropertyName, which is the key toJSON
            // later looks up.
            addParameter(entry.getKey().getPropertyName(), UrlEncoder.encodeQuietly(entry.getValue(), "UTF-8"));
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            addValueIfConsist(ReferralProperty.RFReferral.getPropertyName(),
                    result);
            addValueIfConsist(ReferralProperty.RFSource.getPropertyName(),
                    result);
            addValueIfConsist(ReferralProperty.RFCampaign.getPropertyName(),
                    result);
            addValueIfConsist(ReferralProperty.RFContent.getPropertyName(),
                    result);
            addValueIfConsist(ReferralProperty.RFMedium.getPropertyName(),
                    result);
            addValueIfConsist(ReferralProperty.RFTerm.getPropertyName(),
                    result);
            // Nothing in this class sets a timestamp parameter. When none was added, put receives
            // null and org.json leaves the key out.
            result.put(TIMESTAMP_KEY, getParameter(TIMESTAMP_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
