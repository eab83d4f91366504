package kd.bos.service.operation.trash;

public interface DataTrashViewService {
}
