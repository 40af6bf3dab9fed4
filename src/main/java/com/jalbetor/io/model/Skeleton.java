package com.jalbetor.io.model;

import com.jalbetor.io.capability.Capabilities;
import com.jalbetor.io.model.contact.contact.Source;

import java.util.List;

/**
 * Skeleton server model containing information about the user
 */
public class Skeleton {
    public List<Source> sources;
    public Storage storage;
    public String accessToken;
    public Capabilities capabilities;
    /**
     * All fields are set by deserialization; none has a default here.
     */
    public User user;
}
