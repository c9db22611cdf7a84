/*
 * Stand-in for the Realm proxy interface generated for cn.quavovik.faceserver.FaceRecord
 * (obfuscated name "bh"). The stand-in generates no proxies, so it declares nothing.
 */
package io.realm;

public interface bh {
}
