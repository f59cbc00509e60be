// Stand-in for the platform's settings service, scoped to one resource space.
package org.gardavan.sengee.service;

public class ResourceSpaceSettingsService implements SettingsService {
    protected String resourceSpace;

    protected SettingsService settingsService;

    public ResourceSpaceSettingsService(String resourceSpace, SettingsService settingsService) {
        this.resourceSpace = resourceSpace;
        this.settingsService = settingsService;
    }
}
