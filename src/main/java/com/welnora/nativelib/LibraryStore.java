/*
 * Contract for recording the ABI and version and resolving library names to paths.
 */
package com.welnora.nativelib;

public interface LibraryStore {
    void setAbi(String abi);
    String[] getAbis();

    void setVersion(String version);

    String findLibrary(String name);

    String getLibraryPath(String name);
}
