/*
 * Persists UserSettings in a DataStore file as JSON text. The dataStore delegate calls readFrom
 * and writeTo for every load and save. Unreadable JSON surfaces as a CorruptionException.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import com.evnolia.photomontage.feature_montage.domain.models.UserSettings
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

/**
 * Stores [UserSettings] as JSON. Unknown keys are skipped, so settings written by another version
 * still load; missing keys take their defaults.
 */
object UserSettingsSerializer : Serializer<UserSettings> {
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Used when the settings file does not exist yet.
     */
    override val defaultValue: UserSettings = UserSettings()

    /**
     * Reads the whole stream into one string before decoding. Wrapping SerializationException in
     * CorruptionException marks the file as corrupt for DataStore; no corruption handler is set
     * here, so it reaches readers.
     */
    override suspend fun readFrom(input: InputStream): UserSettings {
        try {
            return json.decodeFromString(UserSettings.serializer(), input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            throw CorruptionException("Cannot read user settings", e)
        }
    }

    override suspend fun writeTo(t: UserSettings, output: OutputStream) {
        output.write(json.encodeToString(UserSettings.serializer(), t).encodeToByteArray())
    }
}

/**
 * The delegate keeps one DataStore per process for this file; a second DataStore on the same file
 * name would conflict with it.
 */
val Context.dataStore: DataStore<UserSettings> by dataStore("user_settings.json", UserSettingsSerializer)
