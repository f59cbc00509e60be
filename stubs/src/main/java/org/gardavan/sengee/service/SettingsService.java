// Stand-in for the platform's settings service (only looked up by the engines).
package org.gardavan.sengee.service;

public interface SettingsService {
}
