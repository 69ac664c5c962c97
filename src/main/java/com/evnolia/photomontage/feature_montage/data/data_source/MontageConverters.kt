/*
 * Turns the column values of the montage entities into types SQLite can store, and back again. The
 * DAO calls a "from" method when it binds a row and the matching "to" method when it reads one.
 * Each pair must stay exact inverses, or a row written today will read back differently.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import android.graphics.RectF
import android.net.Uri
import androidx.room.TypeConverter
import com.evnolia.photomontage.feature_montage.domain.models.AdjustProprietiesModel
import com.evnolia.photomontage.feature_montage.domain.models.ShadowProprietiesModel
import com.evnolia.photomontage.feature_montage.domain.models.ShapeProprietiesModel
import com.evnolia.photomontage.feature_montage.domain.models.TextProprietiesModel
import com.evnolia.photomontage.feature_montage.utility.Constants
import kotlinx.serialization.json.Json
import java.util.Date

/**
 * Column conversions of the montage tables: a rect is stored as its four edges joined by
 * [Constants.ROOM_LIST_SEPARATOR], a Uri as its string, a Date as epoch milliseconds and the
 * property models as JSON.
 */
class MontageConverters {
    /**
     * One Json instance is shared by all the model converters; ignoreUnknownKeys lets a stored
     * JSON object that has fields the model lacks still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Edge order is left, top, right, bottom, so RectF(0f, 0f, 100f, 50f) becomes "0.0", "0.0",
     * "100.0" and "50.0" joined by the separator.
     */
    @TypeConverter
    fun fromRect(rect: RectF): String =
        listOf(rect.left, rect.top, rect.right, rect.bottom).joinToString(Constants.ROOM_LIST_SEPARATOR)

    /**
     * Reads the edges back in the same order. Fewer than four parts throws
     * IndexOutOfBoundsException, and text that is not a number throws NumberFormatException.
     */
    @TypeConverter
    fun toRect(value: String): RectF =
        value.split(Constants.ROOM_LIST_SEPARATOR).map { it.toFloat() }.let { RectF(it[0], it[1], it[2], it[3]) }

    /**
     * A null Uri stays null both ways, so the nullable Uri columns hold SQL NULL rather than text.
     */
    @TypeConverter
    fun fromUri(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }

    /**
     * The Date is stored as epoch milliseconds, so no time zone enters the stored value.
     */
    @TypeConverter
    fun fromDate(date: Date): Long = date.time

    @TypeConverter
    fun toDate(value: Long): Date = Date(value)

    @TypeConverter
    fun fromAdjust(model: AdjustProprietiesModel): String = json.encodeToString(AdjustProprietiesModel.serializer(), model)

    /**
     * Malformed JSON throws SerializationException, which reaches whoever runs the DAO read.
     */
    @TypeConverter
    fun toAdjust(value: String): AdjustProprietiesModel = json.decodeFromString(AdjustProprietiesModel.serializer(), value)

    @TypeConverter
    fun fromText(model: TextProprietiesModel): String = json.encodeToString(TextProprietiesModel.serializer(), model)

    @TypeConverter
    fun toText(value: String): TextProprietiesModel = json.decodeFromString(TextProprietiesModel.serializer(), value)

    @TypeConverter
    fun fromShadow(model: ShadowProprietiesModel): String = json.encodeToString(ShadowProprietiesModel.serializer(), model)

    @TypeConverter
    fun toShadow(value: String): ShadowProprietiesModel = json.decodeFromString(ShadowProprietiesModel.serializer(), value)

    @TypeConverter
    fun fromShape(model: ShapeProprietiesModel): String = json.encodeToString(ShapeProprietiesModel.serializer(), model)

    @TypeConverter
    fun toShape(value: String): ShapeProprietiesModel = json.decodeFromString(ShapeProprietiesModel.serializer(), value)
}
