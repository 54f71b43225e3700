Integer total = new Container().sum(new List<Integer>{1, 2, 3});
System.debug(total);
