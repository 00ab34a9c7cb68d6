/*
 * The singleton holds the current UserModel in memory and mirrors it to a serialized file named
 * "user" under the app's files folder. init must run first, as GrainsApplication does at startup,
 * because save and logout use the file it sets. save and logout also post a LoginEvent so screens
 * can react.
 */
package com.up72.grainsinsurance.manager;

import android.content.Context;

import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.model.UserModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The signed-in user, kept in the app's files so that the login survives a restart.
 */
public class UserManager {

    private static UserManager instance = new UserManager();

    private File userFile;
    /**
     * Null means logged out; isLogin checks only this field.
     */
    private UserModel userModel;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * Restores the user saved by an earlier run, if any.
     */
    public void init(Context context) {
        userFile = new File(context.getFilesDir(), "user");
        // Cleared first so a missing or unreadable file leaves the user logged out.
        userModel = null;
        if (userFile.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(userFile));
                userModel = (UserModel) in.readObject();
                in.close();
            } catch (IOException | ClassNotFoundException e) {
                // Read errors are only printed; the user stays logged out.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the user and posts LoginEvent(true).
     */
    public void save(UserModel model) {
        // Memory is updated before the write, so if writing fails the user is logged in for this
        // run but not after a restart.
        userModel = model;
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(userFile));
            out.writeObject(model);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Posted whether or not the write succeeded.
        EventBus.getDefault().post(new LoginEvent(true));
    }

    /**
     * Forgets the user and posts LoginEvent(false).
     */
    public void logout() {
        userModel = null;
        // The result of delete is not checked.
        userFile.delete();
        EventBus.getDefault().post(new LoginEvent(false));
    }

    public boolean isLogin() {
        return userModel != null;
    }

    public UserModel getUserModel() {
        return userModel;
    }
}
