/*
 * Holds the signed-in user's id, name and email, set only by the constructor; being Serializable
 * lets it travel in a Bundle or an object stream.
 */
package app.ui.model;

import java.io.Serializable;

/**
 * The signed-in user; a guest has an empty id.
 */
public class User implements Serializable {
    private String id;
    private String name;
    private String email;

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
