/*
 * Stand-in for the Realm proxy interface generated for cn.quavovik.faceserver.Person (obfuscated
 * name "bk"). The stand-in generates no proxies, so it declares nothing.
 */
package io.realm;

public interface bk {
}
