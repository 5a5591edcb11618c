update Type2D set type2DName = 'upgraded';
update DBParameter set parValue = '2' where parName = 'TestVersion';
