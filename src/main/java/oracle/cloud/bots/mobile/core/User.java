package oracle.cloud.bots.mobile.core;

import java.util.Map;

/**
 * The User class represents the user information
 */
public class User {
    /**
     * Shared instance created on the first getCurrentUser() call and reused afterwards. Its fields
     * start null and its age starts at 0.
     */
    public static User currentUser;
    public String firstName;
    public String lastName;
    public int age;
    public String email;
    public String userId;

    /**
     * addProperties replaces this map with its argument rather than merging. getProperties returns
     * that same map, so callers can still modify it.
     */
    public Map<String, Object> properties;

    /**
     * Returns the first name of the current User.
     *
     * @return firstName The first name of the current User
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The first name
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Returns the last name of the current User.
     *
     * @return lastName The last name of the current User
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The last name
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the age of the current User.
     *
     * @return age The age
     */
    public int getAge() {
        return age;
    }

    /**
     * @param age The age
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Returns the email of the current User.
     *
     * @return email The email of the current User
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the properties of the User, read-only.
     *
     * @return properties The properties of the User
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * @param properties The properties of the User
     */
    public void addProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Returns the current user's ID
     *
     * @return userId Current user's ID
     */
    public String getUserId() {
        // When a configuration with server settings exists, the user ID is read from it on every
        // call and stored, so the configuration's ID always wins. Otherwise the last stored value
        // is returned, which starts as null.
        if (Bots.getBotsConfiguration() != null && Bots.getBotsConfiguration().getServerConnectionConfig() != null) {
            userId = Bots.getBotsConfiguration().getServerConnectionConfig().userId;
        }
        return userId;
    }

    /**
     * Returns the current User instance.
     *
     * @return Current User instance
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }
}
