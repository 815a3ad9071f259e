package ru.torlerel.app.api.video

/**
 * Интерфейс для получения информации по видео
 */
interface IVideoApi {

    /**
     * Обновляет данные о трансляциях и уведомляет слушателя
     */
    suspend fun update()

    /**
     * возвращает VideoUrl с информацией для проигрывания видео
     * @param matchId id события
     *
     * @return <tt>VideoUrl</tt>
     */
    suspend fun getUrl(matchId: Long): VideoUrl?

    /**
     * Проверяет, есть ли трансляция для указанного <tt>matchId</tt>
     * @param matchId id события
     * @return <tt>true</tt> - трансляция есть, <tt>false</tt> - нет
     */
    fun isAvailable(matchId: Long): Boolean

    /**
     * Поменять источник данных
     * @param url ссылка на источник данных (либо api-сервис)
     */
    fun setBaseUrl(url: String)

    /**
     * Интерфейс слушателя для обновления данных
     */
    interface IVideoUpdateListener {
        // Both KzVideoApi and RuVideoApi call this at the end of every update(), even when the
        // request or parsing failed, so the data may be unchanged.
        fun onVideoUpdate()
    }

    /**
     * Класс для работы с данными, находящимися по ссылке
     * @param url ссылка, либо <tt>iframe</tt> с трансляцией
     * @param provider провайдер
     */
    data class VideoUrl(
        val url: String,
        val provider: Int = default
    ) {
        companion object {
            /**
             * Provider used when none is given. RuVideoApi also falls back to it for matches that
             * have no provider entry.
             */
            val default = 4
        }
    }

    /**
     * Adapter that lets callers pass a lambda where an IVideoUpdateListener is expected.
     */
    class VideoUpdateListener(val block: () -> Unit) :
        IVideoUpdateListener {
        override fun onVideoUpdate() {
            block()
        }
    }

}
