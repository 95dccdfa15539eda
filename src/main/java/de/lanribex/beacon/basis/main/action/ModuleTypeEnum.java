package de.lanribex.beacon.basis.main.action;

public enum ModuleTypeEnum {
    APP, AUDIOGUIDE, CHALLENGE
}
