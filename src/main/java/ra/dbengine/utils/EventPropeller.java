package ra.dbengine.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ra.dbengine.interfaces.ChangeListener;

/**
 *
 * В данном классе осуществляется отправка уведомления о событиях, при которых изменяются данные в БД, указанным Листенерам
 * По тегам и UUID объектов определяется какие подписчики должны быть уведомлены
 */



public class EventPropeller {

    //Для связи тега с UUID-ами, которые в нем заинтересованы
    private final HashMap<String, List<UUID>> mTagMap               = new HashMap<>();
    //Для связи по тегу с уведомляемыми Листенерами
    private final HashMap<String, WeakRefList<ChangeListener>> mTagListenersMap    = new HashMap<>();
    //Для связи по UUID с уведомляемыми Листенерами
    private final HashMap<UUID, WeakRefList<ChangeListener>> mUUIDListenersMap     = new HashMap<>();


    /**
     * Holds no state of its own; all three maps start empty and are filled only through the
     * subscribe and register calls.
     */
    public EventPropeller(){
    }


    public void notifyChanged(Object source,  String [] events){

        ChangeListener [] affected;

        // The listener set is snapshotted under the lock and the callbacks run outside it, so a
        // listener may subscribe, unsubscribe or notify again from onChanged without deadlocking
        // on this object.
        synchronized (this){
            //Принимаем массив тегов (events) для его обработки
            //получаем точный список уведомляемых листенеров
            affected = getAffected(events);
        }

        //выполняем массовое уведомление листенеров
        notifyChangedUnsafe(source, affected);

    }


    public void notifyChangedUUID(UUID source){

        ChangeListener [] affected;

        synchronized (this){
            WeakRefList<ChangeListener> listeners = mUUIDListenersMap.get(source);
            //Подписчиков на данный UUID нет
            if(listeners == null){
                return;
            }
            // Copying to an array lets the list change while the callbacks run outside the lock.
            affected = listeners.asArray(new ChangeListener[0]);
        }

        // UUID notifications carry no source, so the self-skip in notifyChangedUnsafe never
        // excludes anyone here.
        notifyChangedUnsafe(null, affected);
    }


    public ChangeListener [] getAffected(String [] events){

        synchronized (this){
            // This public entry both reads and prunes the maps, so it must hold the lock like the
            // mutating calls.
            return getAffectedUnsafe(events);
        }

    }


    public void subscribeOnTag(String tag, ChangeListener listener){
        synchronized (this){
            subscribeOnTagUnsafe(tag, listener);
        }
    }


    public void unSubscribeOnTag(String tag, ChangeListener listener){
        synchronized (this){
            unSubscribeOnTagUnsafe(tag, listener);
        }
    }


    public void subscribeOnUUID(UUID uuid, ChangeListener listener){
        synchronized (this){
            subscribeOnUUIDUnsafe(uuid, listener);
        }
    }


    public void unSubscribeOnUUID(UUID uuid, ChangeListener listener){
        synchronized (this){
            unSubscribeOnUUIDUnsafe(uuid, listener);
        }
    }


    /**
     * Links a UUID to tags so that a tag event also reaches every listener subscribed on that
     * UUID. Duplicate calls add the UUID again, since the per-tag list is a plain LinkedList.
     */
    public void registerNotification(UUID uuid, String[] onTags){
        synchronized (this){
            registerNotificationUnsafe(uuid, onTags);
        }
    }


    public void unRegisterNotification(UUID uuid, String[] onTags){
        synchronized (this){
            // Removes one occurrence per tag; a UUID registered twice on a tag stays linked until
            // removed twice.
            unRregisterNotificationUnsafe(uuid, onTags);
        }
    }


    private void subscribeOnUUIDUnsafe(UUID uuid, ChangeListener listener){

        WeakRefList<ChangeListener> listeners = prepareUUIDSubscription(uuid);
        listeners.add(listener);
    }


    private final WeakRefList<ChangeListener> prepareUUIDSubscription(UUID uuid){
        //Информация о листенерах, которые слушают определенный UUID
        WeakRefList<ChangeListener> listeners = mUUIDListenersMap.get(uuid);

        //если подписчиков нет, то создаем список для всех подписчиков
        if(listeners == null){
            //Не существующий список
            listeners = new WeakRefList<>();
            //Отправляем на сохранение для того, чтобы помнить кто, на что - подписан
            mUUIDListenersMap.put(uuid, listeners);
        }

        return listeners;
    }



    private void subscribeOnTagUnsafe(String tag, ChangeListener listener){

        WeakRefList<ChangeListener> listeners = prepareTagSubscription(tag);
        listeners.add(listener);

    }

    private final WeakRefList<ChangeListener> prepareTagSubscription(String tag){

        //Информация о листенерах, которые слушают определенный Тэг
        WeakRefList<ChangeListener> listeners = mTagListenersMap.get(tag);

        //если подписчиков нет, то создаем список для всех подписчиков
        if(listeners == null){
            //Не существующий список
            listeners = new WeakRefList<>();
            //Отправляем на сохранение для того, чтобы помнить кто, на что - подписан
            mTagListenersMap.put(tag, listeners);
        }

        return listeners;
    }

    private final void unSubscribeOnTagUnsafe(String tag, ChangeListener listener){

        //Информация о листенерах, которые слушают определенный Тэг
        WeakRefList<ChangeListener> listeners = mTagListenersMap.get(tag);
        unsubscribe(listeners, listener);

        //Если в списке не осталось слушателей, то удаляем ключ
        if(listeners != null && listeners.size() == 0){
            mTagListenersMap.remove(tag);
        }
    }

    private final void unSubscribeOnUUIDUnsafe(UUID uuid, ChangeListener listener){
        //Информация об UUID, который слушают определенные листенеры
        WeakRefList<ChangeListener> listeners = mUUIDListenersMap.get(uuid);
        unsubscribe(listeners, listener);

        //Если в списке не осталось слушателей, то удаляем ключ
        if(listeners != null && listeners.size() == 0){
            mUUIDListenersMap.remove(uuid);
        }
    }

    private final void unsubscribe(WeakRefList<ChangeListener> listeners, ChangeListener listener){

        if(listeners != null) {
            listeners.remove(listener);
        }
    }


    //Привязка UUID к каждому из переданных Тэгов
    private void registerNotificationUnsafe(UUID uuid, String[] onTags) {

        //Если Тэги присутствуют, то сохраним привязку
        if(onTags != null) {

            //для каждого тэга
            for(String tag : onTags) {

                //получим список всех UUID, связанных с данным Тэгом
                List<UUID> listeners_on_tag = prepareTagUUIDList(tag);
                //Добавим к этому списку UUID
                listeners_on_tag.add(uuid);
            }

        }

    }


    //Получение (или создание) списка UUID по Тэгу
    private final List<UUID> prepareTagUUIDList(String tag){

        //получим список UUID-ов по ключю Тэга
        List<UUID> listeners_on_tag = mTagMap.get(tag);

        //Проверка есть ли такой ключ в мапе
        if(listeners_on_tag == null){
            //если такого ключа нет, то создаем под него список
            listeners_on_tag = new LinkedList<>();
            //и записываем в мапу
            mTagMap.put(tag, listeners_on_tag);
        }

        return listeners_on_tag;
    }



    //Удаление UUID заинтревованного в данном Теге
    private void unRregisterNotificationUnsafe(UUID uuid, String[] onTags) {

        //Если пришел массив Тэгов, то удаляем соответствие UUID для тэга-ключа
        if(onTags != null) {
            for(String tag : onTags) {

                //получим список UUID-ов по ключю Тэга
                List<UUID> listeners_on_tag = mTagMap.get(tag);
                //проверка наличия ключа Тэга в мапе
                if(listeners_on_tag != null) {
                    //Если Тэг есть, то удаляем UUID,
                    // который нужно уведомить об изменении Тэга
                    listeners_on_tag.remove(uuid);

                    //Если в списке не осталось UUID,
                    // то тоже удаляем ключ Тэга
                    if(listeners_on_tag.size() == 0) {
                        mTagMap.remove(tag);
                    }

                }

            }

        }

    }




    /**
     * A null events array throws NullPointerException. Tag listeners are kept under the
     * upper-cased tag (DbEngineImpl.registerTagChangeListener upper-cases it), so they are looked
     * up and pruned by the upper-cased tag; UUID links use the tag as given.
     */
    private ChangeListener [] getAffectedUnsafe(String [] events){

        //Hashset не допускает повторения записи

        Set <ChangeListener> affected = new HashSet<>();
        // The HashSet removes duplicates, so a listener reached through several tags or UUIDs is
        // notified once.
        Set <UUID> uuidss = new HashSet<>();

        //Для каждого Тэга из массива Тэгов
        for(String tag : events) {
            //Получаем список листенеров по Тэгу (в верхнем регистре)
            WeakRefList <ChangeListener> listeners = mTagListenersMap.get(tag.toUpperCase());

            //Проверка, есть ли данный Тэг-ключ в мапе
            if(listeners != null) {
                //Записываем все листенеры в хэшсэт
                for (ChangeListener l : listeners.asArray(new ChangeListener[0]))
                    if(l != null)
                        affected.add(l);

                //Очистка ключа Тэга в мапе, если слушателей не осталось
                if(listeners.size() == 0)
                    mTagListenersMap.remove(tag.toUpperCase());

            }

            //Собираем все UUID, зарегистрированные на данный Тэг
            List <UUID> listeners_identity = mTagMap.get(tag);

            if(listeners_identity != null){
                uuidss.addAll(listeners_identity);

            //Удаление ключа с пустым списком
                if(listeners_identity.size() == 0)
                    mTagMap.remove(tag);
            }
        }

        for (UUID u : uuidss){

            //Получаем список листенеров из UUIDListenersMap по ключу UUID
            WeakRefList <ChangeListener> listeners = mUUIDListenersMap.get(u);

            //Если по ключу есть значение
            if(listeners != null){
                // Nulls are skipped because entries in the weak list may already be collected.
                for (ChangeListener l : listeners.asArray(new ChangeListener[0]))
                    if(l != null)
                        affected.add(l);

                // size() is checked after the read, so a key whose referents were all collected is
                // removed here rather than on unsubscribe.
                if(listeners.size() == 0)
                    mUUIDListenersMap.remove(u);
            }
        }

        return affected.toArray(new ChangeListener[0]);
    }


    private void notifyChangedUnsafe(Object source, ChangeListener [] listeners){

        // Listeners run in HashSet order, which is not the subscription order; an exception from
        // one stops the rest.
        for(ChangeListener listener : listeners){

            //Источник изменения не уведомляем
            if(listener != source){
                listener.onChanged(source);
            }
        }
    }

}
