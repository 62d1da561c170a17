package ra.dbengine.utils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Класс, контролирующий объекты по UUID, которые покидают зону видимости
 *  для исключения дальнейших ссылок на них
 */

public class LifeCycleController {

    //Слабые ссылки на контролируемые объекты
    private final WeakRefList<Object> mController = new WeakRefList<>();
    //Для связи ссылки на объект и UUID данного объекта
    private final ConcurrentHashMap<WeakReference<Object>, UUID> mHolder = new ConcurrentHashMap<>();
    //UUID потерянных объектов
    private final List<UUID> mLostUUIDs = new LinkedList<>();
    //Слушатель, уведомляющий об ушедшем объекте
    private DismissListener mDismissListener = null;

    //конструктор для создания нового обработчика
    public LifeCycleController(DismissListener listener){
        this.mDismissListener = listener;
    }

    public LifeCycleController(){
        this(null);
    }

    //добавление объекта
    public void add(Object object, UUID corresponding_uuid){

        synchronized (this){
            // Collected objects are reported before adding, so a lost UUID is announced before it
            // could be reused in a new entry.
            invalidateUnsafe();
            addUnsafe(object, corresponding_uuid);
        }
    }

    public UUID removeByUUID(UUID corresponding_uuid){

        synchronized (this){
            // Unlike the other public calls, this does not invalidate first; lost UUIDs are
            // reported at the next call that does.
            return removeByUUIDUnsafe(corresponding_uuid);
        }

    }

    public UUID removeByObject(Object object){
        synchronized (this){
            invalidateUnsafe();
            return removeByObjectUnsafe(object);
        }
    }

    public void clear(){

        synchronized (this){
            // All UUIDs are marked lost and the map and the weak list are emptied.
            stopcontrollingAllUUIDs();
            invalidateUnsafe();
        }
    }


    public void setDismissListener(DismissListener listener){
        synchronized (this){
            invalidateUnsafe();
            this.mDismissListener = listener;
        }
    }

    public void invalidate(){

        synchronized (this){
            invalidateUnsafe();
        }

    }

    //Добавляем сам объект и связанный с ним UUID
    private void addUnsafe(Object object, UUID corresponding_uuid){

        // The object is inserted at the front of the weak list; the returned reference is the map
        // key, so removal must use this same reference object.
        WeakReference<Object> key = mController.addElement(0, object);

        //Записываем в мапу ссылку на объект и UUID
        mHolder.put(key, corresponding_uuid);
    }


    private UUID removeByObjectUnsafe(Object object){

        UUID corresponding_uuid = null;
        WeakReference<Object> key = mController.getCorrespondingWeakReference(object);
        //Удаляем ссылку, соответствующую объекту
        if(key != null) {
            //получаем его UUID
            corresponding_uuid = mHolder.get(key);
            //удаляем ссылку и UUID
            mHolder.remove(key);
            //удаляем слабую ссылку из списка
            mController.removeWeakReference(key);
        }

        return corresponding_uuid;

    }

    //удаление из мапы значений по UUID
    private UUID removeByUUIDUnsafe(UUID corresponding_uuid){

        UUID key = null;
        //получаем ссылку по UUID
        WeakReference<Object> ref = getWeakReferenceByUUID(corresponding_uuid);

        if(ref != null) {
            //удаляем ссылку из мапы по и сам UUID
            mHolder.remove(ref);

            //удаляем слабую ссылку из списка
            mController.removeWeakReference(ref);

            key = corresponding_uuid;
        }

        return key;

    }


    //Проход по всей мапе mHolder - отметка всех UUID как потерянных
    private void stopcontrollingAllUUIDs(){

        for(Map.Entry<WeakReference<Object>, UUID> entry : mHolder.entrySet()) {

            markUUIDBecomeLost(entry.getValue());
            mHolder.remove(entry.getKey());
            mController.removeWeakReference(entry.getKey());
        }

    }

    private void markUUIDBecomeLost(UUID corresponding_uuid){

        mLostUUIDs.add(corresponding_uuid);
    }


    private WeakReference<Object> getWeakReferenceByUUID(UUID uuid){

        WeakReference<Object> ref = null;

        //цикл на выборку из мапы с UUID объектами
        for(Map.Entry<WeakReference<Object>, UUID> entry : mHolder.entrySet()) {
            // Linear scan over all entries; the first match wins if the same UUID was added twice.
            if(uuid.equals(entry.getValue())) {
                //Если в мапе есть ссылка по заданному UUID объекта
                ref = entry.getKey();
                break;
            }
        }

        //возвращает ссылку (или null)
        return ref;
    }


    private void invalidateUnsafe(){

        collectLostUUIDs();

        if(mDismissListener != null) {
            // The listener is called even when the array is empty. Without a listener, lost UUIDs
            // are simply discarded.
            UUID [] uuids = mLostUUIDs.toArray(new UUID[0]);
            //Уведомляем слушателя о потерянных UUID
            mDismissListener.onObjectDismissed(uuids);
        }
        //очищаем список потерянных UUID
        mLostUUIDs.clear();
    }



    private void collectLostUUIDs(){

        //проход по всей мапе
        for(Map.Entry<WeakReference<Object>, UUID> entry : mHolder.entrySet()) {
            // A null referent means the object was collected; its UUID is queued and reported by
            // invalidateUnsafe.
            if(entry.getKey().get() == null) {
                markUUIDBecomeLost(entry.getValue());
                mHolder.remove(entry.getKey());
                mController.removeWeakReference(entry.getKey());
            }
        }
    }


    public interface DismissListener {
        void onObjectDismissed(UUID[] corresponding_uuids);
    }

}
