// Stand-in for Taobao TAE's User: id, nick and avatar of the signed-in user.
package com.taobao.tae.sdk.model;

public class User {
    public String id;
    public String nick;
    public String avatarUrl;
}
