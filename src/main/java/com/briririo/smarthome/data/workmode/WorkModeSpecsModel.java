/*
 * A serializable, mutable record for one work-mode specification. It holds an identifier, a type,
 * a siren value and four optional typed spec objects. Each value can be read and written either
 * through its public field or through the matching getter and setter, and toString renders every
 * field for logging.
 */
package com.briririo.smarthome.data.workmode;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import androidx.annotation.Nullable;

/**
 * The class is Serializable but declares no serialVersionUID, so Java derives one from the class
 * shape and adding or removing members changes it. Serializing an instance also needs each
 * non-null nested spec object to be serializable itself.
 */
public final class WorkModeSpecsModel implements Serializable {

    @Nullable
    public String identifier;

    @Nullable
    public String type;

    /**
     * Boxed, so null can mark an absent value instead of zero.
     */
    @Nullable
    public Integer siren;

    @Nullable
    public EnumSpecsModel enumSpecs;

    @Nullable
    public BoolSpecsModel boolSpecs;

    @Nullable
    public TextSpecsModel textSpecs;

    @Nullable
    public IntSpecsModel intSpecs;

    @Nullable
    public final String getIdentifier() {
        return identifier;
    }

    public final void setIdentifier(@Nullable String identifier) {
        this.identifier = identifier;
    }

    @Nullable
    public final String getType() {
        return type;
    }

    public final void setType(@Nullable String type) {
        this.type = type;
    }

    @Nullable
    public final Integer getSiren() {
        return siren;
    }

    public final void setSiren(@Nullable Integer siren) {
        this.siren = siren;
    }

    @Nullable
    public final EnumSpecsModel getEnumSpecs() {
        return enumSpecs;
    }

    public final void setEnumSpecs(@Nullable EnumSpecsModel enumSpecs) {
        this.enumSpecs = enumSpecs;
    }

    @Nullable
    public final BoolSpecsModel getBoolSpecs() {
        return boolSpecs;
    }

    public final void setBoolSpecs(@Nullable BoolSpecsModel boolSpecs) {
        this.boolSpecs = boolSpecs;
    }

    @Nullable
    public final TextSpecsModel getTextSpecs() {
        return textSpecs;
    }

    public final void setTextSpecs(@Nullable TextSpecsModel textSpecs) {
        this.textSpecs = textSpecs;
    }

    @Nullable
    public final IntSpecsModel getIntSpecs() {
        return intSpecs;
    }

    public final void setIntSpecs(@Nullable IntSpecsModel intSpecs) {
        this.intSpecs = intSpecs;
    }

    @NotNull
    @Override
    public String toString() {
        // Nested specs print through their own toString, and any null field appears as the text
        // null.
        return "WorkModeSpecsModel(identifier=" + this.identifier + ", type=" + this.type + ", siren=" + this.siren + ", enumSpecs=" + this.enumSpecs + ", boolSpecs=" + this.boolSpecs + ", textSpecs=" + this.textSpecs + ", intSpecs=" + this.intSpecs + ')';
    }
}
