package com.zenbefen.android.community.bean;

/**
 * The member profile table. The module only names its table (Util.getFinalDb adds columns to it on
 * a database upgrade); it never stores or reads a UserBean, so the class declares no fields.
 */
public class UserBean {
}
