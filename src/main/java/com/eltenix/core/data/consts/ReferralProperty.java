/*
 * Names a key for referral data sent through ElteNix.referrer. It has fixed instances plus Custom
 * for any other name. Instances compare and hash by propertyName alone, so they behave as value
 * keys in a HashMap.
 */
package com.eltenix.core.data.consts;

/**
 * Referral property
 */
public class ReferralProperty {

    /** Complete link */
    public final static ReferralProperty RFReferral = new ReferralProperty(
            "referral");

    /** Source of traffic - google plus */
    public final static ReferralProperty RFSource = new ReferralProperty(
            "publisher");

    /** Source of advertisement - bannder, article, post */
    public final static ReferralProperty RFMedium = new ReferralProperty(
            "subplacement");

    /** Language and time of post */
    public final static ReferralProperty RFContent = new ReferralProperty(
            "subad");

    /** name of campaign */
    public final static ReferralProperty RFCampaign = new ReferralProperty(
            "subcampaign");

    /** search term id */
    public final static ReferralProperty RFTerm = new ReferralProperty(
            "subkeyword");
    
    /** @ignore */
    private String propertyName;

    /**
     * @param name
     *            name of property
     */
    private ReferralProperty(String name) {
    	if(name != null){
    		propertyName = name;
    	}else{
    		// A null name becomes "", so propertyName is never null and Custom(null) equals
    		// Custom("").
    		propertyName = "";
    	}
    }

    /**
     * If user defined property is needed
     * 
     * @param name
     *            user defined title
     */
    public static ReferralProperty Custom(String name) {

        // A new object is made on every call, but equals still matches it to any instance with the
        // same name. Example: Custom("publisher") equals RFSource.
        return new ReferralProperty(name);
    }

    /** @ignore */
    public String getPropertyName() {

        return propertyName;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        // The getClass test makes equality exact-type only.
        if (o == null || getClass() != o.getClass())
            return false;

        ReferralProperty that = (ReferralProperty) o;

        if (propertyName != null ? !propertyName
                .equals(that.propertyName) : that.propertyName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {

        // Uses the same field as equals, keeping the hashCode contract so equal keys land in the
        // same HashMap bucket.
        return propertyName != null ? propertyName.hashCode() : 0;
    }
}
