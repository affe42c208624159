/*
 * Keeps reading history as one JSON string under a single key in encrypted SharedPreferences, with
 * HistoryListWrapper as the envelope. Every read and write goes through getEncryptedPrefs, which
 * runs the plain-to-encrypted migration check first. readStoredRecords throws on bad data; the
 * public loaders turn that into an empty list, and the mutators turn it into false. Each mutation
 * reads the whole list, changes it in memory and rewrites it whole, with no locking between calls.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.time.LocalDate
import java.time.LocalTime

/**
 * 历史记录管理器 - 负责历史记录的存储、加载和管理
 * 使用加密的SharedPreferences + JSON进行存储
 */
object HistoryManager {
    private const val PLAIN_PREFS_NAME = "history_prefs"
    private const val ENCRYPTED_PREFS_NAME = "history_prefs_encrypted"
    private const val KEY_HISTORY = "history_json"
    /**
     * Global cap, applied after sorting by ID, so the lowest IDs are dropped first.
     */
    private const val MAX_RECORDS = 300  // 最大记录数
    private const val MAX_RECORDS_PER_TYPE = 50  // 每个类型的最大记录数

    private val gson: Gson = GsonBuilder()
        .setPrettyPrinting()
        .create()

    /**
     * 获取加密的SharedPreferences实例
     */
    private fun getEncryptedPrefs(context: Context): SharedPreferences {
        // This runs on every read and write, so the migration check below runs each time too.
        val encryptedPrefs = SecureStorageHelper.createEncryptedPrefs(context, ENCRYPTED_PREFS_NAME)

        // 自动迁移：检查是否有旧的明文数据
        SecureStorageHelper.migrateFromPlainToEncrypted(
            context,
            PLAIN_PREFS_NAME,
            encryptedPrefs
        )

        return encryptedPrefs
    }

    /**
     * 保存历史记录
     */
    fun saveRecord(
        context: Context,
        type: ReadingType,
        title: String,
        summary: String,
        date: LocalDate,
        time: LocalTime,
        chartData: ChartData? = null
    ): Boolean {
        return try {
            // The throwing reader is used here, so a corrupt store makes this return false instead
            // of being overwritten.
            val existingRecords = readStoredRecords(context)

            // 创建新记录
            var newRecord = HistoryRecord.create(type, title, summary, date, time, chartData)

            // 确保ID唯一 - 如果存在相同ID，增加1
            while (existingRecords.any { it.id == newRecord.id }) {
                newRecord = newRecord.copy(id = newRecord.id + 1)
            }

            // 同类型记录保留前 N-1 条，为新记录留出位置
            val sameTypeRecords = existingRecords
                .filter { it.type == type }
                .take(MAX_RECORDS_PER_TYPE - 1)
            val otherRecords = existingRecords.filter { it.type != type }

            // 按ID降序排列并限制总数量
            val finalRecords = (listOf(newRecord) + sameTypeRecords + otherRecords)
                .sortedByDescending { it.id }
                .take(MAX_RECORDS)

            // 保存所有记录
            saveRecords(context, finalRecords)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 加载所有历史记录
     */
    fun loadRecords(context: Context): List<HistoryRecord> {
        // A read or parse failure gives an empty list, so callers can't tell corrupt storage from
        // no history.
        return try {
            readStoredRecords(context)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 读取已存储的记录，读取或解析失败时抛出异常
     */
    private fun readStoredRecords(context: Context): List<HistoryRecord> {
        // A missing key, whether never saved or cleared, means no records rather than an error.
        val json = getEncryptedPrefs(context).getString(KEY_HISTORY, null) ?: return emptyList()
        // Only the records list is returned; lastUpdated is discarded.
        val type = object : TypeToken<HistoryListWrapper>() {}.type
        val wrapper: HistoryListWrapper = gson.fromJson(json, type)
        return wrapper.records
    }

    /**
     * 根据类型加载记录
     */
    fun loadRecordsByType(context: Context, type: ReadingType): List<HistoryRecord> {
        return loadRecords(context).filter { it.type == type }
    }

    /**
     * 删除单条记录
     */
    fun deleteRecord(context: Context, recordId: Long): Boolean {
        return try {
            val records = readStoredRecords(context).toMutableList()
            // An unknown ID removes nothing, but the list is still rewritten and true is returned.
            records.removeAll { it.id == recordId }
            saveRecords(context, records)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 删除指定类型的所有记录
     */
    fun deleteRecordsByType(context: Context, type: ReadingType): Boolean {
        return try {
            val records = readStoredRecords(context).toMutableList()
            records.removeAll { it.type == type }
            saveRecords(context, records)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 清空所有历史记录
     */
    fun clearAllRecords(context: Context): Boolean {
        return try {
            // Removes the key instead of writing an empty list, so readStoredRecords takes its
            // empty path.
            getEncryptedPrefs(context).edit()
                .remove(KEY_HISTORY)
                .apply()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 根据ID获取单条记录
     */
    fun getRecord(context: Context, recordId: Long): HistoryRecord? {
        // Returns null both when the ID is absent and when storage can't be read.
        return loadRecords(context).find { it.id == recordId }
    }

    /**
     * 更新单条记录
     */
    fun updateRecord(context: Context, updatedRecord: HistoryRecord): Boolean {
        return try {
            val records = readStoredRecords(context).toMutableList()
            val index = records.indexOfFirst { it.id == updatedRecord.id }
            // Replaces the record in place, keeping list order; with no matching ID it returns
            // false without writing.
            if (index >= 0) {
                records[index] = updatedRecord
                saveRecords(context, records)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取记录总数
     */
    fun getRecordCount(context: Context): Int {
        return loadRecords(context).size
    }

    /**
     * 获取指定类型的记录数
     */
    fun getRecordCountByType(context: Context, type: ReadingType): Int {
        return loadRecords(context).count { it.type == type }
    }

    /**
     * 保存记录列表到加密SharedPreferences
     */
    private fun saveRecords(context: Context, records: List<HistoryRecord>) {
        val wrapper = HistoryListWrapper(
            records = records,
            lastUpdated = System.currentTimeMillis()
        )
        val json = gson.toJson(wrapper)
        // apply() updates the in-memory preferences at once but writes to disk asynchronously.
        getEncryptedPrefs(context).edit()
            .putString(KEY_HISTORY, json)
            .apply()
    }

    /**
     * 检查是否有历史记录
     */
    fun isEmpty(context: Context): Boolean {
        return loadRecords(context).isEmpty()
    }
}
