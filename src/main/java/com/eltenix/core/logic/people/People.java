package com.eltenix.core.logic.people;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API class that provides access to the methods of working with user data
 */
public final class People {
    /**
     * Writers queue their work until the SDK is initialized, so they can return before the change
     * is applied. Getters never queue; they return defaults instead.
     */
    private void runWhenReady(Runnable runnable) {
        if (SDKClient.getInstance().isInitialized())
            runnable.run();
        else
            SDKClient.getInstance().addToTasks(runnable);
    }

    /**
     * Wraps the pair in a fresh one-entry map. The key is passed on unchecked; PeopleData handles
     * empty keys.
     */
    public void append(String key, Object value) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        append(data);
    }

    /**
     * The caller's map is captured, not copied, so changes made to it before a queued task runs
     * are included in what gets appended.
     */
    public void append(final Map<String, Object> data) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().append(data);
            }
        });
    }

    /**
     * Clearing keeps the cheater flag; see PeopleData.clear.
     */
    public void clearUserData() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().clear();
            }
        });
    }

    /**
     * Gets user age.
     *
     * @return age.
     */
    public int getAge() {
        // Before initialization every getter returns a default (0, "", Gender.Unknown or false)
        // instead of reading stored data.
        if (!isSdkInitialized())
            return 0;
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("age");
            // The (int) cast only unboxes an Integer. Any other stored type throws, which is
            // logged and yields 0.
            return value != null ? (int) value : 0;
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return 0;
    }

    /**
     * Gets user email.
     *
     * @return email.
     */
    public String getEmail() {
        if (!isSdkInitialized())
            return "";
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("email");
            // A value that isn't a String throws ClassCastException here, which is logged and
            // turns into "".
            return value != null ? (String) value : "";
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return "";
    }

    /**
     * Gets user gender.
     *
     * @return gender.
     */
    public Gender getGender() {
        if (!isSdkInitialized())
            return Gender.Unknown;
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("gender");
            // PeopleData.set stores a Gender as its reason code, not as the enum, so the stored
            // value is read back as an int.
            if (value == null)
                return Gender.Unknown;
            else
                switch ((int) value) {
                    // Codes other than 1 and 2 fall through to Gender.Unknown below.
                    case 1:
                        return Gender.Male;
                    case 2:
                        return Gender.Female;
                }
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return Gender.Unknown;
    }

    /**
     * Gets user name.
     *
     * @return name.
     */
    public String getName() {
        if (!isSdkInitialized())
            return "";
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("name");
            return value != null ? (String) value : "";
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return "";
    }

    /**
     * Gets user phone.
     *
     * @return phone.
     */
    public String getPhone() {
        if (!isSdkInitialized())
            return "";
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("phone");
            return value != null ? (String) value : "";
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return "";
    }

    /**
     * Gets user photo.
     *
     * @return photo.
     */
    public String getPhoto() {
        if (!isSdkInitialized())
            return "";
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("photo");
            return value != null ? (String) value : "";
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return "";
    }

    public void increment(String key, Number value) {
        final HashMap<String, Number> data = new HashMap<>();
        data.put(key, value);
        increment(data);
    }

    /**
     * As with the other Map overloads, the map is held by reference and read only when the task
     * runs.
     */
    public void increment(final Map<String, Number> data) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().increment(data);
            }
        });

    }

    /**
     * Gets user cheater status.
     *
     * @return true if user was marked as cheater
     */
    public boolean isCheater() {
        if (!isSdkInitialized())
            return false;
        try {
            Object value = SDKClient.getInstance().getUserManager().getUserData().getPeople().get("cheater");
            // A missing flag reads as false. A non-Boolean value throws, is logged and also yields
            // false.
            return value != null && (boolean) value;
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        return false;
    }

    public boolean isSdkInitialized() {
        return SDKClient.getInstance().isInitialized();
    }

    /**
     * Sets user age.
     *
     * @param age - user age value.
     */
    public void setAge(final int age) {
        // The nested setUserData call checks readiness again before writing.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("age", age);
            }
        });

    }

    /**
     * Marks user as cheater
     *
     * @param cheater - if true user will be marked as cheater, otherwise cheater flag will be cleared.
     */
    public void setCheater(final boolean cheater) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("cheater", cheater);
            }
        });
    }

    /**
     * Sets user email.
     *
     * @param email - user email string.
     */
    public void setEmail(final String email) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("email", email);
            }
        });
    }

    /**
     * Sets user gender.
     *
     * @param gender - user gender value.
     */
    public void setGender(final Gender gender) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("gender", gender);
            }
        });
    }

    /**
     * Sets user name.
     *
     * @param name - user name string.
     */
    public void setName(final String name) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("name", name);
            }
        });
    }

    /**
     * Sets user phone.
     *
     * @param phone - user phone string.
     */
    public void setPhone(final String phone) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("phone", phone);
            }
        });
    }

    /**
     * Sets user photo.
     *
     * @param photo - photo path string.
     */
    public void setPhoto(final String photo) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                setUserData("photo", photo);
            }
        });
    }

    public void setUserData(String key, Object value) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        setUserData(data);
    }

    /**
     * PeopleData.set type-checks values for the predefined keys. Rejected entries are skipped and
     * logged, and the caller is not told.
     */
    public void setUserData(final Map<String, Object> data) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().set(data);
            }
        });
    }

    public void union(String key, Object value) {
        final HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        union(data);
    }

    public void union(final Map<String, Object> data) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().union(data);
            }
        });

    }

    public void unsetUserData(String key) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(key);
        unsetUserData(keys);
    }

    /**
     * PeopleData.remove skips empty keys. Keys that were never set are still reported as changed.
     */
    public void unsetUserData(final List<String> keys) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SDKClient.getInstance().getUserManager().getUserData().getPeople().remove(keys);
            }
        });

    }
}
